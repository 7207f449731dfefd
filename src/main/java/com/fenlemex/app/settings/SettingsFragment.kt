/*
 * Settings screen that binds a notification switch and a theme switch to the presenter, and links
 * to donate and email actions. The presenter is injected through Dagger in onInitializeInjection
 * and then read in onViewReady. A theme change asks for confirmation: confirming stores the theme
 * and recreates the activity, while cancelling flips the switch back. The toolbar is set as the
 * support action bar and is cleared in onDestroy.
 */
package com.fenlemex.app.settings

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity

import com.fenlemex.app.R
import com.fenlemex.app.base.BaseFragment
import com.fenlemex.app.dagger.DaggerViewComponent
import com.fenlemex.app.dagger.ViewModule
import com.fenlemex.app.data.sp.SharedPreferencesController

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_settings.*

class SettingsFragment : BaseFragment(), SettingsContract.View {

    @Inject lateinit var presenter: SettingsContract.Presenter

    override fun onInitializeInjection() {
        DaggerViewComponent.builder()
                .applicationComponent(applicationComponent)
                .viewModule(ViewModule(this))
                .build()
                .inject(this)
    }

    override fun onRequestLayout(): Int = R.layout.fragment_settings

    override fun onViewReady() {
        initViews()
    }

    private fun initViews() {
        // Use the theme's window background as the fragment background
        val outValue = TypedValue()
        // With resolveRefs true, outValue.data holds the resolved value. If context is null it
        // stays 0.
        context?.theme?.resolveAttribute(android.R.attr.windowBackground, outValue, true)
        view?.setBackgroundColor(outValue.data)

        // The state is set before the listener is attached, so filling in the initial value does
        // not write back through the presenter.
        sett_switch_notification?.isChecked = presenter.isNotificationsEnabled
        sett_switch_notification?.setOnCheckedChangeListener { _, isChecked -> presenter.isNotificationsEnabled = isChecked  }

        // An object expression is used instead of a lambda so that this refers to the listener
        // itself, which the cancel handler attaches again.
        val onCheckChangeListener = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(switch: CompoundButton?, isChecked: Boolean) {
                AlertDialog.Builder(context, R.style.AlertDialogCustom)
                        .setMessage(getString(R.string.theme_alert))
                        .setTitle(getString(R.string.you_sure))
                        .setNegativeButton(android.R.string.cancel) { _, _ ->
                            switch?.setOnCheckedChangeListener(null)
                            // isChecked is the new value, so !isChecked restores the old one. The
                            // listener is detached around this so the change back does not open
                            // the dialog again.
                            switch?.isChecked = !isChecked
                            switch?.setOnCheckedChangeListener(this)
                        }
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            val theme = when (isChecked) {
                                // Checked maps to GOLD and unchecked maps to BLUE.
                                true -> SharedPreferencesController.Themes.GOLD
                                else -> SharedPreferencesController.Themes.BLUE
                            }

                            presenter.theme = theme
                            // Recreating the activity applies the newly stored theme.
                            activity?.recreate()
                        }
                        .setCancelable(false)
                        .create()
                        .show()
            }
        }

        // Any theme other than BLUE shows as checked, matching the GOLD mapping above.
        sett_switch_color?.isChecked = when {
            presenter.theme != SharedPreferencesController.Themes.BLUE -> true
            else -> false
        }

        // Attached only after the initial state is set, so opening the screen does not trigger the
        // dialog.
        sett_switch_color?.setOnCheckedChangeListener(onCheckChangeListener)

        sett_text_donate?.setOnClickListener {
            openBrowser()
        }

        sett_text_email_us?.setOnClickListener {
            sendEmail()
        }

        // Unlike the other views, this one is used without a null check.
        toolbar.setTitle(getString(R.string.sett_title))

        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    private fun openBrowser() {
        val mIntent = Intent(Intent.ACTION_VIEW)
        mIntent.data = Uri.parse(getString(R.string.url_donate))
        startActivity(mIntent)
    }

    private fun sendEmail() {
        val mailto = getString(R.string.url_email)
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.type = "message/rfc822"
        // The mailto data limits ACTION_SENDTO to apps that handle email; the chooser has no
        // title.
        emailIntent.data = Uri.parse("mailto:$mailto")
        startActivity(Intent.createChooser(emailIntent, null))
    }

    override fun onDestroy() {
        // Clears the support action bar so the activity does not keep this fragment's toolbar.
        super.onDestroy()
        (activity as AppCompatActivity).setSupportActionBar(null)
    }
}
