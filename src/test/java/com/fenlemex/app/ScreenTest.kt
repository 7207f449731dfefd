/*
 * Opens MainActivity afresh in each test and checks the player and settings screens through their
 * views and Robolectric's shadows. It covers the volume bar kept in step with the music volume,
 * settings with its toolbar and Up, and the notification and colour switches with the preferences
 * they write. It also covers the donate and email links, and push messages turned into
 * notifications.
 */
package com.fenlemex.app

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationCompat
import com.fenlemex.app.data.firebase.FirebaseService
import com.fenlemex.app.player.PlayerFragment
import com.fenlemex.app.settings.SettingsFragment
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Mode 0 is private; this is the file where NOTIFICATIONS and COLORS are checked directly.
     */
    private val preferences = app.getSharedPreferences("FenleMex", 0)
    private lateinit var screen: ActivityController<MainActivity>
    private val activity get() = screen.get()

    private fun open() {
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Lets startup work posted to the main looper run.
        Host.idle(200)
    }

    private fun openSettings() {
        activity.findViewById<ImageButton>(R.id.player_button_settings).performClick()
        Host.idle(200)
    }

    private fun switch(id: Int) = activity.findViewById<Switch>(id)

    /**
     * The current theme's colorPrimary as an ARGB int.
     */
    private fun primaryColour() = TypedValue().also { activity.theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data

    @After
    fun close() {
        if (::screen.isInitialized && !activity.isDestroyed) screen.pause().stop().destroy()
    }

    @Test
    fun volumeBarSetsAndFollowsTheMusicVolume() {
        open()
        val audio = app.getSystemService(AudioManager::class.java)
        val bar = activity.findViewById<SeekBar>(R.id.player_volume_seekbar)
        // The bar's range and position start from the music stream's max and current volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.max)
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), bar.progress)

        // Moving the bar sets the stream volume at once.
        bar.progress = 3
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        // An outside change reaches the bar through this broadcast, sent here by hand; the bar
        // then moves to 7.
        app.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION"))
        Host.idle(100)
        assertEquals(7, bar.progress)

        // Recreation must leave the receiver count for this action unchanged, so the old screen
        // unregisters the receiver it added.
        val receivers = { shadowOf(app).getReceiversForIntent(Intent("android.media.VOLUME_CHANGED_ACTION")).size }
        val before = receivers()
        screen.recreate()
        assertEquals(before, receivers())
    }

    @Test
    fun settingsScreenOpensOverThePlayerAndUpGoesBack() {
        open()
        openSettings()
        // Settings replaces the player in the container, titles the toolbar sett_title and shows
        // Up.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is SettingsFragment)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(app.getString(R.string.sett_title), toolbar.title)
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)

        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().first().performClick()
        // Up, taken as the toolbar's first ImageButton, returns to the player, whose play button
        // shows again.
        Host.idle(200)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is PlayerFragment)
        assertTrue(activity.findViewById<ImageButton>(R.id.player_button_play).isShown)
    }

    @Test
    fun notificationsSwitchIsStoredSentToOneSignalAndShownAgain() {
        open()
        openSettings()
        // The switch starts on; one tap stores false under NOTIFICATIONS and logs a subscription
        // action.
        assertTrue(switch(R.id.sett_switch_notification).isChecked)
        switch(R.id.sett_switch_notification).performClick()
        assertFalse(preferences.getBoolean("NOTIFICATIONS", true))
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("subscription action") })

        // Leaving and reopening settings rebuilds the switch from the stored value, which is now
        // off.
        activity.onBackPressed()
        openSettings()
        assertFalse(switch(R.id.sett_switch_notification).isChecked)
    }

    @Test
    fun colourSwitchAsksThenRecreatesInGoldOrPutsTheSwitchBack() {
        open()
        openSettings()
        // The default colour, read before any change.
        val blue = primaryColour()
        switch(R.id.sett_switch_color).performClick()
        // The switch does not act at once; it first opens a you_sure dialog with the theme_alert
        // message.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.you_sure), shadowOf(dialog).title)
        assertEquals(app.getString(R.string.theme_alert), shadowOf(dialog).message)
        // Cancel puts the switch back, opens no new dialog and stores no COLORS key.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Host.idle(100)
        assertFalse(switch(R.id.sett_switch_color).isChecked)
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(preferences.contains("COLORS"))

        switch(R.id.sett_switch_color).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirm stores GoldTheme's id under COLORS, and the colour read afterwards is gold, no
        // longer the default.
        Host.idle(200)
        assertEquals(R.style.GoldTheme, preferences.getInt("COLORS", 0))
        assertEquals(0xFFB8860B.toInt(), primaryColour())
        assertTrue(blue != primaryColour())
    }

    @Test
    fun storedValueOfNoThemeReadsAsBlue() {
        // A COLORS value that is no theme still gives the blue primary colour 0xFF1565C0.
        preferences.edit().putInt("COLORS", 12345).commit()
        open()
        assertEquals(0xFF1565C0.toInt(), primaryColour())
    }

    @Test
    fun donateOpensTheBrowserAndEmailOpensAChooser() {
        open()
        openSettings()
        // Donate starts a view intent for url_donate.
        activity.findViewById<TextView>(R.id.sett_text_donate).performClick()
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse(app.getString(R.string.url_donate)), browser.data)

        // Email sends an ACTION_SENDTO mailto: intent for url_email, wrapped in a chooser.
        activity.findViewById<TextView>(R.id.sett_text_email_us).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals(Uri.parse("mailto:" + app.getString(R.string.url_email)), email.data)
    }

    @Test
    fun pushMessagePostsANotification() {
        // A push message built with a notification title and body.
        val service = Robolectric.buildService(FirebaseService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.notification.title", "News")
            putString("gcm.notification.body", "New show tonight")
        }))
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Exactly one notification results, on channel FenleMexApp, carrying the title and body.
        val notification = manager.allNotifications.single()
        assertEquals("News", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("New show tonight", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals("FenleMexApp", notification.channelId)

        // After a data-only message, the only notification has no title or text, so the new one
        // took the first one's place.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("key", "value") }))
        val dataOnly = manager.allNotifications.single()
        assertNull(dataOnly.extras.getCharSequence(NotificationCompat.EXTRA_TITLE))
        assertNull(dataOnly.extras.getCharSequence(NotificationCompat.EXTRA_TEXT))
    }
}
