/*
 * Checks a cold start. The application object must be a PlayerApplication, and a theme id stored
 * under COLORS before launch must set the primary colour. The player fragment must fill the
 * container, with its main controls visible and a picture in the track image.
 */
package com.fenlemex.app

import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import com.fenlemex.app.player.PlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsThePlayerScreenInTheStoredTheme() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is PlayerApplication)
        app.getSharedPreferences("FenleMex", 0).edit().putInt("COLORS", R.style.GoldTheme).commit()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets startup work posted to the main looper run before the checks.
        Host.idle(500)

        val colour = TypedValue().also { activity.theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data
        // The opaque ARGB colour that GoldTheme's colorPrimary must resolve to.
        assertEquals(0xFFB8860B.toInt(), colour)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is PlayerFragment)
        for (id in listOf(R.id.player_image_track, R.id.player_button_play, R.id.player_volume_seekbar, R.id.player_button_settings)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        assertNotNull(activity.findViewById<ImageView>(R.id.player_image_track).drawable)
    }
}
