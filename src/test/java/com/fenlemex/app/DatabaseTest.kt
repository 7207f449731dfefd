/*
 * Runs the player screen over a JSON database written to a temp file, named by the
 * firebase.database system property. Each test then samples the screen in real time to check which
 * messages the bottom info shows, and in what order. It also checks how the track image alternates
 * covers with the logo at the set intervals. Each test calls open once, and close undoes it.
 */
package com.fenlemex.app

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import host.IcyStreamServer
import java.io.File
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DatabaseTest {

    private var server: IcyStreamServer? = null
    private lateinit var screen: ActivityController<MainActivity>
    /**
     * Calendar months count from zero, and database dates use these same numbers as month-day. For
     * example, "$month-0" to "$month-32" spans the whole current month.
     */
    private val month = Calendar.getInstance().get(Calendar.MONTH)
    private val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

    /** Opens the player screen over the database [json], with the stream playing [title] (none: no server). */
    private fun open(json: String, title: String? = null) {
        server = title?.let { IcyStreamServer(listOf(it)) }
        Host.addMp3Decoder()
        val file = File.createTempFile("database", ".json").apply { writeText(json) }
        System.setProperty("firebase.database", file.path)
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** A file URI of a small picture in one colour, as a cover or info image that loads here. */
    private fun picture(colour: Int): String {
        val file = File.createTempFile("picture", ".png")
        // The fill is one colour, so the centre pixel that colourOf reads is that colour.
        val bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return "file://" + file.path
    }

    private fun colourOf(id: Int): Int? {
        // Null while no BitmapDrawable is set, for example before a load finishes.
        val bitmap = (screen.get().findViewById<ImageView>(id).drawable as? BitmapDrawable)?.bitmap ?: return null
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }

    /** What the bottom info shows: the message's title, or "-" for the foreground image. */
    private fun bottomInfo(): String {
        val activity = screen.get()
        val shown = activity.findViewById<View>(R.id.info_container).visibility == View.VISIBLE
        // Fails the sample if both areas, or neither, are visible.
        assertEquals(shown, activity.findViewById<View>(R.id.info_foreground).visibility != View.VISIBLE)
        return if (shown) activity.findViewById<TextView>(R.id.player_info_title).text.toString() else "-"
    }

    /** Each change of [read] over [ms] of real time. */
    private fun <T> watch(ms: Long, read: () -> T): List<T> {
        val seen = mutableListOf<T>()
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            Host.idle(100)
            val value = read()
            // Records a value only when it differs from the last one, so samples A, A, B, B, A
            // give [A, B, A].
            if (seen.isEmpty() || seen.last() != value) seen.add(value)
        }
        return seen
    }

    /**
     * A null start or end leaves that key out: general("X", "3-0", null) gives {"message_type":
     * "general", "title": "X", "start_date": "3-0"}.
     */
    private fun general(title: String, start: String?, end: String?) =
        """{"message_type": "general", "title": "$title"${start?.let { ", \"start_date\": \"$it\"" } ?: ""}${end?.let { ", \"end_date\": \"$it\"" } ?: ""}}"""

    @After
    fun close() {
        if (::screen.isInitialized) screen.pause().stop().destroy()
        server?.stop()
        System.clearProperty("firebase.database")
    }

    @Test
    fun artistMessageComesFirstThenTheMessagesOfToday() {
        val image = picture(Color.YELLOW)
        // Only f, b and g qualify. f's artist_name matches the streamed artist, while a names
        // another artist, c starts and ends today, d has no dates and e's start has no day.
        open("""{"settings": {"bottomInfoInterval": 2, "topImagesInterval": 60}, "test_table": {
            "a": {"message_type": "artist", "artist_name": "Other", "title": "Other news"},
            "b": ${general("Today one", "$month-0", "$month-32")},
            "c": ${general("Boundary days", "$month-$day", "$month-$day")},
            "d": ${general("No dates", null, null)},
            "e": ${general("One part", "$month", "$month-32")},
            "f": {"message_type": "artist", "artist_name": "Artist", "title": "Artist news", "description": "On tour", "image": "$image"},
            "g": ${general("Today two", "$month-0", "$month-32")}}}""", "Artist - Song")

        val seen = watch(7000) { bottomInfo() }.filter { it != "-" }
        // The artist message comes first, then b and g in the order they are listed.
        assertEquals(listOf("Artist news", "Today one", "Today two"), seen.take(3))
        assertTrue(seen.toSet() == setOf("Artist news", "Today one", "Today two"))
    }

    @Test
    fun withNoMessageForTodayTheForegroundImageShows() {
        open("""{"settings": {"bottomInfoInterval": 1}, "test_table": {"b": ${general("Boundary days", "$month-$day", "$month-$day")}}}""")
        // With no message for today, watch records "-" once and it never changes.
        assertEquals(listOf("-"), watch(2500) { bottomInfo() })
    }

    @Test
    fun datesHoldTodayWithinOneMonthAndAcrossTheNewYear() {
        // A start month after the end month makes a range that wraps the new year yet holds today.
        // For zero-based month 5, start is 4 and end is 3; for month 0, start is 2 and end is 1.
        val (start, end) = if (month >= 2) month - 1 to month - 2 else month + 2 to month + 1
        open("""{"settings": {"bottomInfoInterval": 1}, "test_table": {
            "a": ${general("Later this month", "$month-$day", "$month-32")},
            "b": ${general("Across the new year", "$start-1", "$end-1")}}}""")
        // The message starting today is left out, just as c is above.
        assertEquals(setOf("Across the new year"), watch(2500) { bottomInfo() }.filter { it != "-" }.toSet())
    }

    @Test
    fun coversTakeTurnsWithTheLogo() {
        open("""{"settings": {"bottomInfoInterval": 30, "topImagesInterval": 1},
            "cover_images": {"a": "${picture(Color.RED)}", "b": "${picture(Color.GREEN)}"}}""")
        val logo = Color.parseColor("#1565C0")
        // While Glide first loads a cover, the view has no picture (null); that state is skipped.
        val seen = watch(5500) { colourOf(R.id.player_image_track) }.filterNotNull()
        val cycle = listOf(logo, Color.RED, logo, Color.GREEN)
        val start = seen.indexOf(Color.RED)
        assertTrue("seen $seen", start >= 0 && seen.size >= start + 4)
        // Rotating the cycle to begin at red gives red, logo, green, logo: the four samples
        // expected from the first red on.
        assertEquals(cycle.drop(1) + cycle.take(1), seen.subList(start, start + 4))
    }

    @Test
    fun remoteSettingsSetBothIntervals() {
        open("""{"settings": {"bottomInfoInterval": 1, "topImagesInterval": 2},
            "test_table": {"a": ${general("One", "$month-0", "$month-32")}, "b": ${general("Two", "$month-0", "$month-32")}},
            "cover_images": {"a": "${picture(Color.RED)}"}}""")
        Host.idle(1000)
        val infos = watch(4200) { bottomInfo() }
        val covers = watch(4200) { colourOf(R.id.player_image_track) }
        // The ranges allow for where sampling falls in a cycle. The 1 s info interval gives four
        // to six runs in 4.2 s, and the 2 s cover interval gives two or three.
        assertTrue("info $infos", infos.size in 4..6)
        assertTrue("covers $covers", covers.size in 2..3)
    }

    @Test
    fun settingsWithoutAnIntervalKeepTheDefault() {
        open("""{"settings": {"bottomInfoInterval": 1},
            "test_table": {"a": ${general("One", "$month-0", "$month-32")}, "b": ${general("Two", "$month-0", "$month-32")}},
            "cover_images": {"a": "${picture(Color.RED)}"}}""")
        Host.idle(1000)
        val covers = watch(3000) { colourOf(R.id.player_image_track) }
        val infos = watch(3000) { bottomInfo() }
        // Without topImagesInterval, the track image does not change in 3 s, while the 1 s info
        // interval still gives at least three runs.
        assertEquals(1, covers.size)
        assertTrue("info $infos", infos.size >= 3)
    }
}
