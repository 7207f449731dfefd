/*
 * Builds the media-style "now playing" notification for a media session, and first creates a
 * low-importance notification channel on API 26+ if it is missing. Each buildNotification call
 * reads the session's current playback state through a new controller and adds a single play or
 * pause action to match. The play, pause and stop intents are built once, when the builder is
 * constructed, and are reused for every notification. The stop intent serves both as the style's
 * cancel button and as the delete intent.
 */
package com.fenlemex.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver

import com.fenlemex.app.R
import com.fenlemex.app.model.MetadataModel

/**
 * Channel id used both when the channel is created and when the builder is made. On API 26+ a
 * notification is posted only if this id names an existing channel.
 */
const val NOW_PLAYING_CHANNEL = "com.fenlemex.app.NOW_PLAYING"

const val NOW_PLAYING_NOTIFICATION = 45881

class NotificationBuilder(private val context: Context) {

    /**
     * Used only to look up and create the channel, and both calls are API 26+ only.
     */
    private val platformNotificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // Action to start the playback.
    private val playAction: NotificationCompat.Action = NotificationCompat.Action(
        R.drawable.exo_controls_play,
        context.getString(R.string.play),
        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY)
    )

    // Action to pause the playback.
    private val pauseAction: NotificationCompat.Action = NotificationCompat.Action(
        R.drawable.exo_controls_pause,
        context.getString(R.string.pause),
        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE)
    )

    /**
     * Shared by the cancel button and the delete intent, so dismissing the notification also sends
     * ACTION_STOP to the session through the media button receiver.
     */
    private val stopPendingIntent: PendingIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(
        context, PlaybackStateCompat.ACTION_STOP
    )

    /**
     * Build the notification.
     * Display pause / play button according to the current session
     */
    fun buildNotification(sessionToken: MediaSessionCompat.Token, metadata: MetadataModel?): Notification {
        // Checks for the channel before creating it, so creation happens only while the channel is
        // missing. On versions before O the check is false and no channel code runs.
        if (shouldCreateNowPlayingChannel()) {
            createNowPlayingChannel()
        }

        // A controller is made from the token on each call, so the state below reflects the
        // session at build time.
        val controller = MediaControllerCompat(context, sessionToken)

        val playbackState = controller.playbackState

        val notificationCompatBuilder = NotificationCompat.Builder(context, NOW_PLAYING_CHANNEL)

        // Adds at most one action: pause while playing or buffering, otherwise play when it is
        // allowed. For example, a STOPPED state whose actions hold only ACTION_PLAY_PAUSE matches
        // neither branch and gets no button.
        when {
            playbackState.state == PlaybackStateCompat.STATE_PLAYING || playbackState.state == PlaybackStateCompat.STATE_BUFFERING -> {
                notificationCompatBuilder.addAction(pauseAction)
            }
            // Each bit test groups as (actions and FLAG) != 0L, because an infix call binds
            // tighter than !=.
            playbackState.actions and PlaybackStateCompat.ACTION_PLAY != 0L ||
                    (playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L && playbackState.state == PlaybackStateCompat.STATE_PAUSED) -> {
                notificationCompatBuilder.addAction(playAction)
            }
        }

        val notificationStyle = MediaStyle()
            .setCancelButtonIntent(stopPendingIntent)
            .setMediaSession(sessionToken)
            .setShowCancelButton(true)

        // With null metadata the content text is null and that line is left out. Only-alert-once
        // keeps repeated rebuilds from sounding again.
        return notificationCompatBuilder.setContentIntent(controller.sessionActivity)
            .setContentText(metadata?.streamTitle)
            .setContentTitle(context.getString(R.string.app_full_name))
            .setDeleteIntent(stopPendingIntent)
            .setOnlyAlertOnce(true)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setStyle(notificationStyle)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
    }

    /**
     * The && short-circuits, so the API-26 lookup runs only on O or later.
     */
    private fun shouldCreateNowPlayingChannel() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !nowPlayingChannelExists()

    @RequiresApi(Build.VERSION_CODES.O)
    private fun nowPlayingChannelExists() =
        platformNotificationManager.getNotificationChannel(NOW_PLAYING_CHANNEL) != null

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNowPlayingChannel() {
        val notificationChannel = NotificationChannel(
            NOW_PLAYING_CHANNEL,
            context.getString(R.string.app_full_name),
            NotificationManager.IMPORTANCE_LOW
        )

        // The description is a fixed literal and is not read from resources like the name.
        notificationChannel.description = "Radio"

        platformNotificationManager.createNotificationChannel(notificationChannel)
    }
}
