/*
 * Connects a player screen to a background audio service through MediaBrowserCompat and drives
 * play and pause, stream metadata, a bottom info strip and rotating cover images. onStart builds
 * and connects the browser. Once it is connected, the connection callback creates a controller,
 * stores it on the activity and starts playback, and the controller callback copies every playback
 * state change into the shared currentState and the view. Local metadata broadcasts, Firebase
 * settings, info items and cover lists arrive asynchronously, and a Timer posts cover changes to
 * the main thread. onDestroy stops playback if it is playing, unregisters the receiver,
 * disconnects the browser and cancels the timer.
 */
package com.fenlemex.app.player

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.fenlemex.app.base.IView
import com.fenlemex.app.data.firebase.FirebaseController
import com.fenlemex.app.model.MetadataModel
import com.fenlemex.app.service.BackgroundAudioService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

import javax.inject.Inject

class PlayerPresenter @Inject
constructor(var view: PlayerContract.View, var firebaseController: FirebaseController) : PlayerContract.Presenter {
    // Index into coversList of the next cover to show. It wraps back to 0 at the end of the list.
    private var currentCoverId: Int = 0
    private var mediaBrowserCompat: MediaBrowserCompat? = null
    private var mediaControllerCompat: MediaControllerCompat? = null
    private val uri = "http://stream.example/live"
    private var bottomInfoController = BottomInfoController()
    private var coversList = listOf<String?>()
    // Starts with nothing scheduled. restartCoverImagesTimer replaces it, and onDestroy sets it to
    // null.
    private var timer: Timer? = Timer()

    // Seconds between cover changes. It stays 60 until settings deliver a different
    // topImagesInterval.
    private var coverImagesInterval = 60

    private var mediaControllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(state)
            if (state == null)
                return

            // Any state other than STATE_PLAYING, such as buffering or stopped, is shown as
            // paused.
            if (state.state != PlaybackStateCompat.STATE_PLAYING) {
                PlayerPresenter.currentState = State.PAUSED
                view.setState(false)
            } else {
                PlayerPresenter.currentState = State.PLAYING
                view.setState(true)
            }
        }
    }

    private val mMediaBrowserCompatConnectionCallback: MediaBrowserCompat.ConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            super.onConnected()
            try {
                val activity = view
                        .getActivityContext() as Activity
                // The session token is only usable after the browser has connected, so the
                // controller is built here. playFromMediaId then starts the stream straight away,
                // with uri as the media id.
                mediaControllerCompat = MediaControllerCompat(view.getActivityContext(), mediaBrowserCompat!!.sessionToken)
                mediaControllerCompat?.registerCallback(mediaControllerCallback)
                //Save the controller
                MediaControllerCompat.setMediaController(activity, mediaControllerCompat)
                //Get controller
                MediaControllerCompat.getMediaController(activity).transportControls.playFromMediaId(uri, null)
            } catch (e: RemoteException) {
            }

        }
    }

    private val metadataReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("RadioApp", "Got new meta!")
            val model = intent?.getSerializableExtra("metadata") as MetadataModel
            var streamTitle = model.streamTitle
            // Only the part before the first "-" is passed on, trimmed so that it matches the
            // records' artist_name: "Artist - Song" becomes "Artist". The view still receives the
            // full model.
            if (streamTitle != null && streamTitle.isNotEmpty() && streamTitle.length > 1) {
                // Splitting on every "-" keeps only the first piece, so "A - B - C" becomes "A".
                // Null titles and one-character titles pass through unchanged.
                if (streamTitle.contains("-")) {
                    streamTitle = streamTitle.split("-")[0].trim()
                }
            }

            bottomInfoController.onSongChanged(streamTitle)
            view.setMetadata(model)
        }
    }

    override fun setView(playerView: IView) {
        // The cast throws if the given view is not a PlayerContract.View.
        view = playerView as PlayerContract.View
    }

    override fun resolvePlaying() {
        // Until onConnected has attached a controller to the activity, a tap does nothing.
        val mediaController = MediaControllerCompat.getMediaController(view.getActivityContext() as Activity) ?: return

        // currentState lives in the companion, so it is shared by all instances and is also
        // written by mediaControllerCallback.
        if (currentState == State.PAUSED) {
            mediaController.transportControls.play()
            currentState = State.PLAYING
            bottomInfoController.startListening()
            view.setState(true)

        } else {
            // A pause is only sent when the session reports playing, but the local state becomes
            // PAUSED either way.
            if (mediaController.playbackState != null)
                if (mediaController.playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                    mediaController.transportControls.pause()
                }

            currentState = State.PAUSED
            bottomInfoController.stopListening()
            view.setState(false)
        }
    }

    @SuppressLint("CheckResult")
    override fun onStart() {
        // The extras of the activity's launch intent are passed as the browser's root hints.
        mediaBrowserCompat = MediaBrowserCompat(view.getActivityContext(),
                ComponentName(view.getActivityContext(), BackgroundAudioService::class.java),
                mMediaBrowserCompatConnectionCallback,
                (view.getActivityContext() as Activity).intent.extras)

        mediaBrowserCompat!!.connect()

        // The receiver stays registered until onDestroy.
        LocalBroadcastManager.getInstance(view.getActivityContext()).registerReceiver(
                metadataReceiver, IntentFilter("METADATA_EVENT"))

        firebaseController
                .getSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The timer is restarted only when the interval really changes, so repeated
                    // identical settings do not reset the cover rotation.
                    if (coverImagesInterval != it.topImagesInterval) {
                        coverImagesInterval = it.topImagesInterval
                        restartCoverImagesTimer()
                    }

                    bottomInfoController.changeInterval(it.bottomInfoInterval)
                    Log.d(TAG, "new settings: $it")
                }, {
                    Log.d(TAG, "settings error", it)
                })

        // Bottom info models are delivered on the main thread because they go straight to the
        // view.
        bottomInfoController
                .getNextInfoModelObs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { view.setBottomInfo(it) }

        firebaseController
                .getInfoData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { bottomInfoController.setItems(it) }

        firebaseController
                .getCoversData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { list ->
                    // Put a null entry before each cover
                    coversList = list.flatMap { listOf(null, it) }
                    // For example, [a, b] becomes [null, a, null, b], so the view alternates
                    // between no cover and a cover. Restarting the timer shows index 0 at once.
                    restartCoverImagesTimer()
                }
    }

    private fun restartCoverImagesTimer() {
        timer?.cancel()
        timer = Timer()
        // The initial delay is 0, so the first tick fires immediately. The period is in
        // milliseconds, so an interval of 60 gives 60000.
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own background thread, so the view work is handed
                // to the main looper.
                runTimerInUiThread()
            }
        }, 0, coverImagesInterval * 1000L)
    }

    override fun onDestroy() {
        firebaseController.destroy()
        val controller = MediaControllerCompat
                .getMediaController(view.getActivityContext() as Activity)
        if (controller != null)
            if (controller.playbackState != null)
                if (controller.playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
                    // Only a playing session is stopped. A paused one is left as it is before
                    // disconnecting.
                    MediaControllerCompat.getMediaController(view.getActivityContext() as Activity).transportControls.stop()
                }
        LocalBroadcastManager.getInstance(view.getActivityContext()).unregisterReceiver(metadataReceiver)

        if (mediaBrowserCompat != null)
            mediaBrowserCompat!!.disconnect()

        currentState = State.PAUSED
        bottomInfoController.stopListening()

        // cancel stops any future ticks. Setting the timer to null keeps a later
        // restartCoverImagesTimer from reusing the cancelled Timer.
        if (timer != null) {
            timer?.purge()
            timer?.cancel()
            timer = null
        }
    }

    override fun getState(): State {
        return currentState
    }

    // The index advances after each post. With four entries it runs 0, 1, 2, 3, 0. With an empty
    // list the view gets null and the index still moves, because size - 1 is -1.
    private fun runTimerInUiThread() {
        Handler(Looper.getMainLooper()).post {
            if (coversList.isEmpty()) {
                view.setCoverImage(null)
            } else {
                // This check handles a list that was replaced by a shorter one between ticks, or
                // an index left past the end while the list was empty.
                if (currentCoverId >= coversList.size) {
                    currentCoverId = 0
                }

                view.setCoverImage(coversList[currentCoverId])
            }

            if (currentCoverId == coversList.size - 1) {
                currentCoverId = 0
            } else {
                currentCoverId++
            }
        }
    }

    enum class State {
        PLAYING,
        PAUSED
    }

    companion object {
        var TAG: String = PlayerPresenter::class.java.simpleName

        /**
         * Kept static, so the last known state outlives a single presenter instance.
         */
        private var currentState: State = State.PAUSED
    }
}
