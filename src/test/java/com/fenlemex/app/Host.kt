package com.fenlemex.app

import android.app.Service
import android.media.MediaFormat
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** What the device does between the app's calls: time passes on the main looper while other threads work. */
object Host {

    /** The main looper's clock follows real time, in which the app's timers and ExoPlayer's threads run. */
    fun idle(ms: Long) {
        // Advances the main looper by the real time that has passed, in 10 ms sleeps, so looper
        // timers and other threads see the same clock. For example, idle(1500) moves the looper
        // exactly 1500 ms.
        val start = System.currentTimeMillis()
        var advanced = 0L
        while (advanced < ms) {
            Thread.sleep(10)
            // The last step is cut short, so the total advanced never goes past ms.
            val step = minOf(System.currentTimeMillis() - start, ms) - advanced
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            advanced += step
        }
    }

    /** A device's MP3 decoder: Robolectric's codec, listed for audio/mpeg. */
    fun addMp3Decoder() {
        // Audio at 44100 Hz with one channel.
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 1)
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
                .build())
    }

    fun waitFor(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // Fails after timeoutMs of real time. Each check lets 100 ms pass on the looper.
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            idle(100)
        }
    }

    /** The service that the host created for a bound connection (Robolectric keeps it in its own records). */
    @Suppress("UNCHECKED_CAST")
    fun <T : Service> boundService(type: Class<T>): T {
        val instrumentation = shadowOf(InstrumentationRegistry.getInstrumentation())
        // Reads Robolectric's private fields by name. first() throws NoSuchElementException when
        // no bound service has the type.
        val services = ReflectionHelpers.getField<Any>(instrumentation, "realBoundServices")
        val records = ReflectionHelpers.getField<Map<Any, Any>>(services, "records")
        return records.values.map { ReflectionHelpers.getField<Service>(it, "service") }.first { type.isInstance(it) } as T
    }
}
