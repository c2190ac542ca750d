/*
 * Builds a one-second HLS download with the ffmpeg command line, so ffmpeg must be on the path of
 * the machine running the test. VideoConverter.convertToMp4 must then join it into a single MP4
 * that still has both a video and an audio stream.
 */
package com.torrovia.videolib.media_kit

import com.arthenica.ffmpegkit.FFprobeKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoConverterTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun downloadedHlsBecomesOneMp4() {
        val dir = tmp.newFolder("dl")
        dir.resolve("tsFile").mkdirs()
        // Segments go into tsFile/, and the playlist names them through the base URL tsFile/, so
        // it refers to them relative to its own folder.
        val made = ProcessBuilder(
            "ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10",
            "-f", "lavfi", "-i", "sine=duration=1", "-shortest", "-c:v", "libx264", "-c:a", "aac",
            "-f", "hls", "-hls_list_size", "0", "-hls_base_url", "tsFile/",
            "-hls_segment_filename", dir.resolve("tsFile/v_%d.ts").path, dir.resolve("index_v.m3u8").path
        ).redirectErrorStream(true).start().waitFor()
        // A non-zero exit means the fixture failed, not the converter.
        assertEquals(0, made)
        val out = dir.resolve("out.mp4")
        val progress = mutableListOf<Float>()
        assertTrue(VideoConverter.convertToMp4(dir.resolve("index_v.m3u8"), out, 1000L) { progress += it })
        // The last progress value reported is 1f.
        assertEquals(1f, progress.last())
        val types = FFprobeKit.getMediaInformation(out.path).mediaInformation.streams.map { it.type }.toSet()
        assertEquals(setOf("video", "audio"), types)
    }
}
