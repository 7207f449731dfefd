package com.fenlemex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import host.IcyStreamServer
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Launches the app in Robolectric as Android would: PlayerApplication and MainActivity from the
 * manifest, the media browser service bound by the host, the stand-in stream server playing the
 * title given as -Dtitle, and the sample database of stubs/. Saves the window to target/screen.png
 * and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        // Set before the activity is built, since the app opens its database then; -Ddatabase
        // overrides the sample file.
        System.setProperty("firebase.database", System.getProperty("database", "stubs/sample-database.json"))
        val server = IcyStreamServer(listOf(System.getProperty("title", "Marimba Norte - Cielo Azul")))
        // The codec list needs an MP3 decoder before the player looks for one.
        Host.addMp3Decoder()
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val activity = controller.get()
            // Real time has to pass so the browser can connect and the data can arrive before play
            // is pressed.
            Host.idle(1500)
            activity.findViewById<View>(R.id.player_button_play).performClick()
            Host.idle(1000)

            // Stops the log output, so the printed screen texts stand alone.
            org.robolectric.shadows.ShadowLog.stream = null
            val window = activity.window.decorView
            val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
            window.draw(Canvas(picture))
            FileOutputStream("target/screen.png").use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved target/screen.png. On screen:")
            printTexts(window)
            controller.pause().stop().destroy()
        } finally {
            // Stopped even when the run fails, so the next run can start its own server.
            server.stop()
        }
    }

    private fun printTexts(view: View) {
        // A hidden view and everything under it is skipped, and blank texts are not printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
