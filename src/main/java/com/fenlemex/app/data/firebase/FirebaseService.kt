/*
 * Turns each incoming push message into a local notification that shows the message's notification
 * title and body. On Android O and later, the builder targets a named channel, and that channel is
 * created with high importance before each notify call. Every notification uses the same id, so a
 * new message replaces the one still shown.
 */
package com.fenlemex.app.data.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenlemex.app.R

class FirebaseService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        // The constructor without a channel is used only below O, where notification channels do
        // not exist.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(this, "FenleMexApp")
        } else {
            NotificationCompat.Builder(this)
        }

        // When the message has no notification part, title and body are null, and the notification
        // is shown without text.
        val notification = builder.setContentTitle(remoteMessage?.notification?.title)
            .setContentText(remoteMessage?.notification?.body)
            .setSmallIcon(R.mipmap.ic_launcher)
            .build()
        val manager = NotificationManagerCompat.from(applicationContext)

        // This runs after the build but before notify, so on O and later the channel exists when
        // the notification is posted.
        initNotificationChannel()

        manager.notify(123, notification)
    }

    private fun initNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "FenleMexApp", "FenleMexApp", NotificationManager.IMPORTANCE_HIGH
            )
            val manager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(notificationChannel)
        }
    }
}
