// Stand-in for Kotlin Android Extensions (its compiler plugin can't run with this toolchain): the
// views of fragment_settings that SettingsFragment uses, found by id on the fragment's view.
package kotlinx.android.synthetic.main.fragment_settings

import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.fenlemex.app.R

/**
 * Throws with no view, where the plugin gives null.
 */
val Fragment.toolbar: Toolbar
    get() = view!!.findViewById(R.id.toolbar)

val Fragment.sett_switch_notification: Switch?
    get() = view?.findViewById(R.id.sett_switch_notification)

val Fragment.sett_switch_color: Switch?
    get() = view?.findViewById(R.id.sett_switch_color)

val Fragment.sett_text_donate: TextView?
    get() = view?.findViewById(R.id.sett_text_donate)

val Fragment.sett_text_email_us: TextView?
    get() = view?.findViewById(R.id.sett_text_email_us)
