/*
 * Shows the playback screen for a stream and passes user actions to an injected PlayerPresenter,
 * which in turn drives the screen through the PlayerContract.View callbacks. Dagger fills the
 * presenter in onInitializeInjection. onViewReady then binds this fragment to the presenter,
 * starts it and looks up the views. The presenter pushes play state, stream metadata, cover art
 * and a bottom info panel back into the views, and the play button calls resolvePlaying. The
 * volume seek bar works directly on the music audio stream, without the presenter, and a broadcast
 * receiver keeps it in step from view creation to onDestroyView.
 */
package com.fenlemex.app.player

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenlemex.app.R
import com.fenlemex.app.base.BaseFragment
import com.fenlemex.app.dagger.DaggerViewComponent
import com.fenlemex.app.dagger.ViewModule
import com.fenlemex.app.model.InfoModel
import com.fenlemex.app.model.MetadataModel
import com.fenlemex.app.settings.SettingsFragment
import com.fenlemex.app.utils.GlideApp
import javax.inject.Inject

class PlayerFragment : BaseFragment(), PlayerContract.View {

    companion object {
        /**
         * Attaches an empty arguments bundle, so the fragment reads no start-up parameters.
         */
        fun newInstance(): PlayerFragment {
            val args = Bundle()
            val fragment = PlayerFragment()
            fragment.arguments = args
            return fragment
        }
    }


    @Inject
    lateinit var presenter: PlayerPresenter

    private lateinit var trackImage: ImageView
    private lateinit var trackTitle: TextView
    private lateinit var trackAuthor: TextView
    private lateinit var volumeControl: SeekBar
    private lateinit var buttonPlay: ImageButton
    private lateinit var buttonSettings: ImageButton

    private lateinit var infoImage: ImageView
    private lateinit var infoForeground: ImageView
    private lateinit var infoTitle: TextView
    private lateinit var infoText: TextView
    private lateinit var infoContainer: ConstraintLayout
    private lateinit var volumeReceiver: BroadcastReceiver

    override fun onRequestLayout() = R.layout.fragment_player

    /**
     * The presenter gets this view and starts before the views are looked up and the listeners are
     * attached.
     */
    override fun onViewReady() {
        presenter.setView(this)
        presenter.onStart()
        initViews()
    }

    override fun onInitializeInjection() {
        DaggerViewComponent.builder()
                .applicationComponent(getApplicationComponent())
                .viewModule(ViewModule(this))
                .build().inject(this)
    }

    private fun initViews() {
        trackImage = findView(R.id.player_image_track) as ImageView
        trackTitle = findView(R.id.player_song_title) as TextView
        trackAuthor = findView(R.id.player_song_author) as TextView
        volumeControl = findView(R.id.player_volume_seekbar) as SeekBar
        buttonPlay = findView(R.id.player_button_play) as ImageButton
        buttonSettings = findView(R.id.player_button_settings) as ImageButton
        infoContainer = findView(R.id.info_container) as ConstraintLayout
        infoImage = findView(R.id.player_info_image) as ImageView
        infoTitle = findView(R.id.player_info_title) as TextView
        infoText = findView(R.id.player_info_description) as TextView
        infoForeground = findView(R.id.info_foreground) as ImageView

        // Settings is added on top of the player inside R.id.container rather than replacing it,
        // and the back stack entry lets Back return to the player.
        buttonSettings.setOnClickListener {
            fragmentManager!!
                    .beginTransaction()
                    .add(R.id.container, SettingsFragment())
                    .addToBackStack("Player")
                    .commit()
        }

        initVolumeControl()
        initPlayButton()
    }

    override fun onResume() {
        super.onResume()
        // Restores the play button after returning to the screen; any state other than PLAYING or
        // PAUSED leaves the views as they are.
        when (presenter.getState()) {
            PlayerPresenter.State.PLAYING -> setState(true)
            PlayerPresenter.State.PAUSED -> setState(false)
            else -> {
            }
        }
    }

    private fun initPlayButton() {
        buttonPlay.setOnClickListener { presenter.resolvePlaying() }
    }

    private fun initVolumeControl() {
        val audioManager = activity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        // Using the stream's own maximum makes each seek bar step equal one volume index of the
        // music stream.
        volumeControl.max = maxVolume
        volumeControl.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        volumeControl.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Flag 0 changes the volume without showing the system volume UI. This also runs
                // when the receiver sets progress in code, and then it writes back the value it
                // just read.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // Keep the seek bar in sync with volume changes made outside the app
        volumeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                volumeControl.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            }
        }
        // The receiver is registered on the fragment's context, and the system sends this action
        // for volume changes from hardware keys or other apps. It is unregistered with the view.
        context?.registerReceiver(volumeReceiver, IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregisterReceiver(volumeReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun getActivityContext(): Context {
        return activity as Activity
    }

    override fun setBottomInfo(item: InfoModel) {
        // The panel is shown only when message_type has text. The full-size foreground image
        // covers the area otherwise, so the two views are always in opposite states.
        val isVisible = item.message_type.isNullOrEmpty().not()
        infoForeground.visibility = if (isVisible) View.GONE else View.VISIBLE
        infoContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (isVisible) {
            // this.isVisible is the fragment's own visibility, not the local flag, so images load
            // only while the fragment is shown; the placeholder appears until Glide finishes.
            if (item.image.isNullOrEmpty().not() && this.isVisible) {
                GlideApp.with(this)
                        .load(item.image)
                        .placeholder(R.drawable.placeholder)
                        .into(infoImage)
            }
            infoTitle.text = item.title
            infoText.text = item.description
        }
    }

    /**
     * Nothing changes while the fragment is not visible. A null URL falls back to the bundled big
     * logo instead of clearing the image.
     */
    override fun setCoverImage(url: String?) {
        if (isVisible)
            if (url != null) {
                GlideApp.with(this)
                        .load(url)
                        .into(trackImage)
            } else trackImage.setImageResource(R.drawable.big_logo)
    }

    /**
     * Paused hides the author and title with INVISIBLE rather than GONE, so the layout keeps their
     * space.
     */
    override fun setState(isPlaying: Boolean) {
        if (isPlaying) {
            buttonPlay.setImageResource(R.drawable.pause)
            trackAuthor.visibility = View.VISIBLE
            trackTitle.visibility = View.VISIBLE
        } else {
            buttonPlay.setImageResource(R.drawable.play)
            trackAuthor.visibility = View.INVISIBLE
            trackTitle.visibility = View.INVISIBLE
        }
    }

    /**
     * A title without "-" goes wholly into the author view and clears the title view.
     */
    override fun setMetadata(metadataModel: MetadataModel) {
        var title = metadataModel.streamTitle
        var subtitle = ""
        // Stream title is split at "-" into author and song title
        if (!title.isNullOrEmpty() && title.length > 1 && title.contains("-")) {
            // Only the first two pieces are used and their spaces are kept: "Band - Song - Live"
            // gives "Band " as author and " Song " as title.
            val parts = title.split("-")
            title = parts[0]
            subtitle = parts[1]
        }

        trackAuthor.text = title
        trackTitle.text = subtitle
    }
}
