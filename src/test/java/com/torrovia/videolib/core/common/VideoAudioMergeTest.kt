/*
 * Writes a video-only and an audio-only mp4 with the ffmpeg command line, named as split parts,
 * merges them with VideoAudioMerge.merge, and probes the result with FFprobeKit to find one video
 * and one audio stream.
 */
package com.torrovia.videolib.core.common

import com.arthenica.ffmpegkit.FFprobeKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoAudioMergeTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Only the exit code is checked; ffmpeg's output is never read or shown.
     */
    private fun ffmpeg(vararg args: String) =
        assertEquals(0, ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y") + args).redirectErrorStream(true).start().waitFor())

    // Split mp4 parts as Mp4Downloader names them: <name>.video and <name>.audio become one <name>.
    @Test fun videoAndAudioPartsBecomeOneMp4() {
        val dir = tmp.newFolder()
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10", "-c:v", "libx264", "-f", "mp4", dir.resolve("7.mp4.video").path)
        ffmpeg("-f", "lavfi", "-i", "sine=duration=1", "-c:a", "aac", "-f", "mp4", dir.resolve("7.mp4.audio").path)
        val out = dir.resolve("7.mp4")
        // merge must return true and leave both streams in the one output file.
        assertTrue(VideoAudioMerge.merge(dir.resolve("7.mp4.video"), dir.resolve("7.mp4.audio"), out))
        val types = FFprobeKit.getMediaInformation(out.path).mediaInformation.streams.map { it.type }.toSet()
        assertEquals(setOf("video", "audio"), types)
    }
}
