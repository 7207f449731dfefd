/*
 * Plays a stream served by IcyStreamServer through the player screen and BackgroundAudioService.
 * Each step is checked three ways: the session state seen through the activity's
 * MediaControllerCompat, the play button's icon, and the service's ExoPlayer, notification and
 * media session, read by reflection. Host.waitFor and Host.idle let real time pass, so the
 * player's threads and the main looper move together.
 */
package com.fenlemex.app

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import com.fenlemex.app.player.PlayerFragment
import com.fenlemex.app.player.PlayerPresenter
import com.fenlemex.app.service.BackgroundAudioService
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import host.IcyStreamServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    private var server: IcyStreamServer? = null
    private lateinit var screen: ActivityController<MainActivity>
    private val activity get() = screen.get()
    private val app = RuntimeEnvironment.getApplication()

    /** Opens the player screen with the stream playing [title] (none: no server answers). */
    private fun open(title: String?) {
        server = title?.let { IcyStreamServer(listOf(it)) }
        Host.addMp3Decoder()
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The controller is attached to the activity only once the browser connection is up;
        // before that, play taps do nothing.
        Host.waitFor("the browser to connect") { MediaControllerCompat.getMediaController(activity) != null }
    }

    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Gives the command time to reach the service and the new state time to come back.
        Host.idle(200)
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)

    private fun sessionState() = MediaControllerCompat.getMediaController(activity).playbackState?.state

    /**
     * The drawable's source resource, compared with R.drawable.play or R.drawable.pause.
     */
    private fun playIcon() = shadowOf(activity.findViewById<ImageButton>(R.id.player_button_play).drawable).createdFromResId

    private fun service() = Host.boundService(BackgroundAudioService::class.java)

    private fun player() = ReflectionHelpers.getField<SimpleExoPlayer>(service(), "player")

    /**
     * Waits for the title before playing and for STATE_READY after, so later checks see both.
     */
    private fun playWithTitleShown() {
        open("Artist - Song")
        Host.waitFor("the stream's title") { text(R.id.player_song_author).text.isNotEmpty() }
        tap(R.id.player_button_play)
        Host.waitFor("the player to be ready") { player().playbackState == Player.STATE_READY }
    }

    @After
    fun close() {
        // Skipped when the test has already destroyed the activity.
        if (::screen.isInitialized && !activity.isDestroyed) screen.pause().stop().destroy()
        server?.stop()
    }

    @Test
    fun playThenPauseFollowTheSession() {
        open("Artist - Song")
        tap(R.id.player_button_play)
        // The session and icon switch to playing at once, before the player is ready.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState())
        assertEquals(R.drawable.pause, playIcon())
        assertEquals(View.VISIBLE, text(R.id.player_song_author).visibility)
        assertEquals(View.VISIBLE, text(R.id.player_song_title).visibility)

        // Pause is tapped only once the player is ready (see
        // pauseBeforeThePlayerIsReadyLeavesTheSessionAsItWas).
        Host.waitFor("the player to be ready") { player().playbackState == Player.STATE_READY }
        tap(R.id.player_button_play)
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState())
        assertEquals(R.drawable.play, playIcon())
        assertEquals(View.INVISIBLE, text(R.id.player_song_author).visibility)
    }

    @Test
    fun playBeforeTheBrowserConnectsDoesNothing() {
        // Binding to the service fails, so the browser never connects and no controller is set.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, BackgroundAudioService::class.java))
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        tap(R.id.player_button_play)
        assertEquals(R.drawable.play, playIcon())
    }

    @Test
    fun pauseBeforeThePlayerIsReadyLeavesTheSessionAsItWas() {
        // No server answers, so the player never becomes ready.
        open(null)
        tap(R.id.player_button_play)
        tap(R.id.player_button_play)
        // The second tap turns the icon back to play, but the session still reports playing.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState())
        assertEquals(R.drawable.play, playIcon())
    }

    @Test
    fun streamTitleShowsAuthorAndTitleAndGivesTheArtistToTheBottomInfo() {
        open("Artist - Song")
        Host.waitFor("the stream's title") { text(R.id.player_song_author).text.isNotEmpty() }
        // "Artist - Song" is split at the hyphen, and each part keeps its space: "Artist " and "
        // Song".
        assertEquals("Artist ", text(R.id.player_song_author).text.toString())
        assertEquals(" Song", text(R.id.player_song_title).text.toString())

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as PlayerFragment
        val bottomInfo = ReflectionHelpers.getField<Any>(fragment.presenter, "bottomInfoController")
        // The bottom info keeps the trimmed author, which DatabaseTest matches against an artist
        // message's artist_name.
        assertEquals("Artist", ReflectionHelpers.getField<String>(bottomInfo, "currentArtist"))
    }

    @Test
    fun mediaNotificationFollowsPlayingAndPausedAndMediaButtonsReachTheSession() {
        playWithTitleShown()
        val playing = shadowOf(service()).lastForegroundNotification
        // While playing, the service is in the foreground with a media-style notification. It has
        // the app name as title, the full stream title as text, Pause as its only action and a
        // delete intent, and the session is active.
        assertEquals(app.getString(R.string.app_full_name), playing.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Artist - Song", playing.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        assertEquals(listOf("Pause"), playing.actions.map { it.title.toString() })
        assertTrue(playing.deleteIntent != null)
        assertTrue(ReflectionHelpers.getField<MediaSessionCompat>(service(), "mediaSessionCompat").isActive)
        assertEquals("android.app.Notification\$MediaStyle", playing.extras.getString("android.template"))

        // MediaButtonReceiver only starts the service with the button intent. Robolectric just
        // records that start, so the test takes the intent and delivers it to onStartCommand
        // itself.
        val pause = Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
        MediaButtonReceiver().onReceive(app, pause)
        // Skips any other started services queued before it.
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.action == Intent.ACTION_MEDIA_BUTTON }
        service().onStartCommand(started, 0, 1)
        Host.idle(200)
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState())
        // Pausing leaves the foreground, but the notification stays under the id the service posts
        // it with, now offering only Play.
        assertTrue(shadowOf(service()).isForegroundStopped)
        val paused = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(45881)
        assertEquals(listOf("Play"), paused.actions.map { it.title.toString() })
    }

    @Test
    fun noisyOutputAndAudioFocusLossPauseOrDuck() {
        playWithTitleShown()
        // Audio becoming noisy, as when headphones are unplugged, pauses playback.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        Host.idle(200)
        assertFalse(player().playWhenReady)

        tap(R.id.player_button_play)
        assertTrue(player().playWhenReady)
        // The listener from the service's last audio focus request.
        val focus = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).lastAudioFocusRequest.listener
        // Ducking drops the volume to 0.3 and regaining focus restores 1; a transient loss pauses.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        assertEquals(0.3f, player().volume)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(1f, player().volume)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(player().playWhenReady)
    }

    @Test
    fun leavingWhilePlayingStopsAndDisconnects() {
        playWithTitleShown()
        // Collects every playback state reported from here on.
        val states = mutableListOf<Int>()
        MediaControllerCompat.getMediaController(activity).registerCallback(object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
                states.add(state.state)
            }
        })
        val presenter = (activity.supportFragmentManager.findFragmentById(R.id.container) as PlayerFragment).presenter

        // Leaving while playing must report STOPPED, unbind the service, leave the presenter
        // PAUSED and clear the bottom info timer.
        screen.pause().stop().destroy()
        Host.idle(200)
        assertTrue(states.contains(PlaybackStateCompat.STATE_STOPPED))
        assertTrue(shadowOf(app).unboundServiceConnections.isNotEmpty())
        assertEquals(PlayerPresenter.State.PAUSED, presenter.getState())
        assertEquals(null, ReflectionHelpers.getField<Any>(ReflectionHelpers.getField<Any>(presenter, "bottomInfoController"), "timer"))
    }
}
