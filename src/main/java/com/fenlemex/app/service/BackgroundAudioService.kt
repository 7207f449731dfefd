/*
 * Plays an audio stream with ExoPlayer behind a MediaSessionCompat, so media buttons, the
 * notification and other apps' controllers can drive it. Commands reach mediaSessionCallback,
 * which requests audio focus, toggles player.playWhenReady and publishes a PlaybackStateCompat.
 * mediaControllerCallback watches those states to register or drop the noisy receiver and to move
 * the service in and out of the foreground with a notification. Stream titles from ICY metadata
 * are kept in currentMetadataModel and sent as a local broadcast; until the first one arrives, no
 * notification is built. onCreate must set up notifications, player and session before registering
 * the controller callback, because each later step uses fields set by the earlier ones.
 */
package com.fenlemex.app.service

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.fenlemex.app.MainActivity
import com.fenlemex.app.R
import com.fenlemex.app.model.MetadataModel

import okhttp3.OkHttpClient

import saschpe.exoplayer2.ext.icy.IcyHttpDataSource
import saschpe.exoplayer2.ext.icy.IcyHttpDataSourceFactory

/**
 * The service is its own audio-focus listener, so focus is both requested and abandoned with
 * `this`.
 */
class BackgroundAudioService : MediaBrowserServiceCompat(), MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    private lateinit var mediaSessionCompat: MediaSessionCompat
    private lateinit var player: SimpleExoPlayer
    private lateinit var notificationBuilder: NotificationBuilder
    private lateinit var notificationManager: NotificationManagerCompat
    /**
     * True between a startForeground call and the matching stopForeground; it decides whether a
     * playing state starts the foreground or only reposts the notification.
     */
    private var isForegroundService = false
    /**
     * Null until the first ICY metadata arrives; while null, updateNotification returns early, so
     * no notification or foreground change happens.
     */
    private var currentMetadataModel : MetadataModel? = null

    private val NOTIFICATION_ID = NOW_PLAYING_NOTIFICATION

    /**
     * Guards registration, since unregisterReceiver throws for a receiver that is not registered.
     */
    private var isNoisyReceiverRegistered = false

    private inner class NoisyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Unplugged headphones go through the same path as a session pause, so nothing happens
            // unless the player is ready.
            mediaSessionCallback.onPause()
        }
    }

    private val noisyReceiver = NoisyReceiver()

    private val mediaSessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            super.onPlay()
            // When focus is denied, neither the player nor the session state changes.
            if (!successfullyRetrievedAudioFocus())
                return

            player.playWhenReady = true
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING)
        }

        override fun onPause() {
            super.onPause()

            // A pause while buffering or idle is ignored, and the session keeps its previous
            // state.
            if (player.playbackState == Player.STATE_READY) {
                player.playWhenReady = false
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED)
            }
        }

        override fun onStop() {
            super.onStop()

            player.playWhenReady = false
            setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED)
        }

        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            super.onPlayFromMediaId(mediaId, extras)

            try {
                // Resets position but keeps state; preparing starts sound only if playWhenReady is
                // already true, otherwise onPlay is still needed.
                player.prepare(buildMediaSource(Uri.parse(mediaId)), true, false)
            } catch (exception: IllegalStateException) {
                // A player in a bad state is replaced and prepared once more; a second failure
                // propagates to the caller.
                player.release()
                initMediaPlayer()
                player.prepare(buildMediaSource(Uri.parse(mediaId)), true, false)
            }

            // Session metadata is the fixed app title and launcher icon, not the stream title.
            initMediaSessionMetadata()
        }
    }

    private val mediaControllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(state)

            // Notification errors are logged here so they do not escape into the session's
            // callback dispatch.
            if (state != null) {
                try {
                    updateNotification(state)
                }
                catch (e: Exception)
                {
                    Log.d("gcm", "updateNotification error", e)
                }
            }
        }

        private fun updateNotification(state: PlaybackStateCompat) {
            Log.d("FenleMex", "updateNotification")

            val updatedState = state.state

            // Without metadata the receiver and foreground handling below is skipped as well.
            if (currentMetadataModel == null) {
                return
            }

            // Skip building a notification when state is "none".
            val notification = if (updatedState != PlaybackStateCompat.STATE_NONE) {
                notificationBuilder.buildNotification(mediaSessionCompat.sessionToken, currentMetadataModel!!)
            } else {
                null
            }

            when (updatedState) {
                // For these states the notification is non-null, because metadata exists and the
                // state is not NONE.
                PlaybackStateCompat.STATE_BUFFERING,
                PlaybackStateCompat.STATE_PLAYING -> {
                    if (!isNoisyReceiverRegistered) {
                        registerNoisyReceiver()
                    }



                    if (!isForegroundService) {
                        startForeground(NOTIFICATION_ID, notification)
                        isForegroundService = true
                    } else if (notification != null) {
                        notificationManager.notify(NOTIFICATION_ID, notification)
                    }
                }
                else -> {
                    // Every other state, such as paused, stopped or none, drops the noisy
                    // receiver.
                    if (isNoisyReceiverRegistered) {
                        unregisterReceiver(noisyReceiver)
                        isNoisyReceiverRegistered = false
                    }

                    if (isForegroundService) {
                        // Clearing the flag makes the next playing state call startForeground
                        // again. The notification stays, so that it can be dismissed.
                        isForegroundService = false
                        stopForeground(false)

                        // If playback has ended, also stop the service.
                        if (updatedState == PlaybackStateCompat.STATE_NONE) {
                            stopSelf()
                        }

                        // Reposts the notification with the new state so its controls match; for
                        // STATE_NONE it is null and nothing is posted.
                        if (notification != null) {
                            notificationManager.notify(NOTIFICATION_ID, notification)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        initNotifications()
        initMediaPlayer()
        initMediaSession()
        // Registers at creation, before any playback; the flag makes later registrations in
        // updateNotification skip.
        registerNoisyReceiver()
        // Must follow initMediaSession, because the controller belongs to the session built there.
        mediaSessionCompat.controller.registerCallback(mediaControllerCallback)
    }

    override fun onDestroy() {
        super.onDestroy()

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.abandonAudioFocus(this)

        if (isNoisyReceiverRegistered) {
            unregisterReceiver(noisyReceiver)
            isNoisyReceiverRegistered = false
        }

        mediaSessionCompat.release()
        player.release()
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // Sending null reports no browsable children: clients can connect but get no list.
        result.sendResult(null)
    }

    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot? {
        // Every client gets a root named after the app, with no extras.
        return BrowserRoot(getString(R.string.app_name), null)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Media-button intents delivered as start commands are decoded and dispatched to
        // mediaSessionCallback.
        MediaButtonReceiver.handleIntent(mediaSessionCompat, intent)

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCompletion(mp: MediaPlayer?) {
        player.release()
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when(focusChange){
            AudioManager.AUDIOFOCUS_GAIN -> {
                // On regained focus, playback resumes only if the player is buffering; the volume
                // returns to full in every gain case, undoing the 0.3 duck.
                if (player.playbackState == Player.STATE_BUFFERING) {
                    player.playWhenReady = true
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING)
                }

                player.volume = 1F
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> player.volume = 0.3F

            // A transient loss pauses directly, whatever the player state, unlike onPause, which
            // needs STATE_READY.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                player.playWhenReady = false
                setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED)
            }

            // A permanent loss goes through onPause, so it is ignored unless the player is ready.
            AudioManager.AUDIOFOCUS_LOSS -> mediaSessionCallback.onPause()
        }
    }

    private fun initMediaPlayer() {
        player = SimpleExoPlayer.Builder(baseContext).build()
        // Keeps prepare from starting sound until onPlay sets this to true.
        player.playWhenReady = false
    }

    private fun initMediaSession() {
        val mediaButtonReceiver = ComponentName(applicationContext, MediaButtonReceiver::class.java)
        mediaSessionCompat = MediaSessionCompat(applicationContext, "Tag", mediaButtonReceiver, null)

        mediaSessionCompat.setCallback(mediaSessionCallback)
        mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        // Media buttons and other apps' controllers reach only an active session.
        mediaSessionCompat.isActive = true

        val mediaButtonIntent = Intent(Intent.ACTION_MEDIA_BUTTON)
        mediaButtonIntent.setClass(this, MediaButtonReceiver::class.java)
        // Request code 0 with no flags; the session uses this broadcast for media buttons.
        val pendingMediaButtonIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0)
        mediaSessionCompat.setMediaButtonReceiver(pendingMediaButtonIntent)


        val activityIntent = Intent(applicationContext, MainActivity::class.java)
        // Request code 1, kept apart from the media-button intent; tapping the session's UI opens
        // MainActivity.
        val pendingActivityIntent = PendingIntent.getActivity(applicationContext, 1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        mediaSessionCompat.setSessionActivity(pendingActivityIntent)

        // Browser clients receive this token when they connect, so it is set once the session is
        // fully configured.
        sessionToken = mediaSessionCompat.sessionToken
    }

    private fun registerNoisyReceiver() {
        val intentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        // The flag is set before the registerReceiver call.
        isNoisyReceiverRegistered = true
        registerReceiver(noisyReceiver, intentFilter)
    }

    private fun successfullyRetrievedAudioFocus(): Boolean {
        // Asks for permanent focus on the music stream; later focus changes arrive in
        // onAudioFocusChange.
        val result = (getSystemService(Context.AUDIO_SERVICE) as AudioManager).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun setMediaPlaybackState(state: Int) {
        val playbackStateBuilder = PlaybackStateCompat.Builder()

        // While playing, the session offers pause; in any other state it offers play; both include
        // the play-pause toggle.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PAUSE)
        } else {
            playbackStateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY)
        }

        // Position unknown and speed 0, because a live stream has no fixed position to report.
        playbackStateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0F)

        mediaSessionCompat.setPlaybackState(playbackStateBuilder.build())
    }

    private fun initMediaSessionMetadata() {
        val metadataBuilder = MediaMetadataCompat.Builder()

        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART,BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))

        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, applicationContext.getString(R.string.app_full_name))

        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1)
        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1)

        mediaSessionCompat.setMetadata(metadataBuilder.build())
    }



    private fun initNotifications() {
        notificationBuilder = NotificationBuilder(this)

        notificationManager = NotificationManagerCompat.from(this)
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // Each media source gets its own new OkHttpClient.
        val client: OkHttpClient = OkHttpClient.Builder().build()

        val icyHttpDataSourceFactory = IcyHttpDataSourceFactory.Builder(client)
            .setUserAgent("exoplayer")
            .setIcyHeadersListener(object : IcyHttpDataSource.IcyHeadersListener {
                override fun onIcyHeaders(icyHeaders: IcyHttpDataSource.IcyHeaders) {
                    Log.d("FenleMex", String.format("onIcyHeaders: %s", icyHeaders.toString()))
                }
            })
            .setIcyMetadataChangeListener(object : IcyHttpDataSource.IcyMetadataListener {
                // Stores the model and broadcasts it as "METADATA_EVENT" with extra "metadata".
                // The notification is not refreshed here; it shows the new title on the next
                // playback state change.
                override fun onIcyMetaData(icyMetadata: IcyHttpDataSource.IcyMetadata) {
                    Log.d("FenleMex", String.format("onIcyMetaData: %s", icyMetadata.toString()))
                    val intent = Intent("METADATA_EVENT")

                    val metadataModel = MetadataModel(icyMetadata.streamTitle, icyMetadata.streamUrl)
                    intent.putExtra("metadata", metadataModel)
                    currentMetadataModel = metadataModel


                    LocalBroadcastManager.getInstance(baseContext).sendBroadcast(intent)
                }
            })
            .build()

        // DefaultDataSourceFactory handles local schemes itself and passes other URIs, such as
        // http, to the ICY factory, which supplies the stream metadata.
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            applicationContext,
            null,
            icyHttpDataSourceFactory)

        // A progressive source reads the URI as one continuous stream.
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
    }
}
