/*
 * Makes a two-second H.264 MP4 with no sound and a two-second MP3 with ffmpeg. VideoInfoKit must
 * report size, frame rate, codec and duration for the video and nothing for the MP3, and
 * AudioInfoKit must do the reverse.
 */
package com.torrovia.videolib.media_kit.media_info

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaInfoKitTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun ffmpeg(vararg args: String) {
        // Runs in the temporary folder so the outputs land there; -y overwrites existing files,
        // and -v error limits output to errors, which share stdout through the redirect.
        val p = ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y") + args).directory(tmp.root).redirectErrorStream(true).start()
        // Kotlin evaluates the message argument first, so all output is read before waitFor, and
        // it becomes the failure message.
        assertEquals(p.inputStream.bufferedReader().readText(), 0, p.waitFor())
    }

    @Test fun videoInfoForTheLibraryAndAudioInfoOnlyWithSound() {
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=25", "-c:v", "libx264", "v.mp4")
        ffmpeg("-f", "lavfi", "-i", "sine=duration=2", "a.mp3")
        val v = VideoInfoKit.getVideoInfoJson(tmp.root.resolve("v.mp4").path)!!
        // Width and height come back as numbers, frame rate and codec as strings.
        assertEquals(listOf(160L, 120L, "25", "h264"), listOf(v.getLong("width"), v.getLong("height"), v.getString("frame_rate"), v.getString("codec")))
        assertEquals(2f, v.getString("duration_sec").toFloat(), 0.1f)
        assertNull(VideoInfoKit.getVideoInfoJson(tmp.root.resolve("a.mp3").path))
        val a = AudioInfoKit.getAudioInfo(tmp.root.resolve("a.mp3").path)!!
        assertEquals("mp3", a.formatName)
        assertEquals(2.0, a.duration.toDouble(), 0.1)
        assertEquals(tmp.root.resolve("a.mp3").length(), a.fileSize)
        // The MP4 has no audio stream, so there is no audio info.
        assertNull(AudioInfoKit.getAudioInfo(tmp.root.resolve("v.mp4").path))
    }
}
