/*
 * Drives UrlParser end to end against a local HttpServer that serves a temporary folder. Before
 * each test, the ffmpeg command line writes the media into that folder, starting with v.mp4: a
 * two-second 160x120 test pattern with a sine tone. Results reach the parser's lists through
 * main-thread posts, so waitUntil keeps idling Robolectric's main looper while background work
 * runs. The tests cover MP4 metadata and thumbnails, failing and non-media links, HLS master
 * playlists, encrypted and fragmented-MP4 media playlists, header forwarding when ffmpeg probes,
 * DASH, MP3 and images.
 */
package com.torrovia.videolib.core

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.torrovia.videolib.core.img.ImgUrlParser
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.mp4.Mp4Kit
import com.torrovia.videolib.core.mp4.Mp4VideoItem
import com.torrovia.videolib.core.mpd.MpdVideoItem
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.OkUrlStatus
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.serveFolder
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** UrlParser as the browser calls it (checkUrl for each request of a page), on media served from 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class UrlParserTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var dir: File
    private lateinit var server: HttpServer
    private val hits = ConcurrentHashMap<String, Int>()
    /**
     * Reads the server port at each call, so it is valid only after serve() has started the
     * server.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}/"

    @Before fun serve() {
        dir = tmp.newFolder("www")
        server = serveFolder(dir, hits)
        // At 10 fps, -g 10 gives one keyframe per second, and -shortest ends the file with the
        // shorter input, so every derived file lasts 2 s.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10", "-f", "lavfi", "-i", "sine=duration=2",
            "-shortest", "-g", "10", "-c:v", "libx264", "-c:a", "aac", "v.mp4")
    }

    @After fun stop() = server.stop(0)

    private fun ffmpeg(vararg args: String) {
        // Runs in the served folder so the outputs are served at once; -y overwrites, -v error
        // keeps the output to errors, and stderr is merged into stdout.
        val p = ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y") + args).directory(dir).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        // The captured output is the assertion message, so a failing ffmpeg run shows why it
        // failed.
        assertEquals(out, 0, p.waitFor())
    }

    /**
     * The parser is given a page on the same server as the page the media links come from.
     */
    private fun parser() = UrlParser(base + "page.html")

    /** Runs the main looper (withMain work) until cond holds or 60 s pass. */
    private fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!cond() && System.currentTimeMillis() < end) {
            // Runs the queued withMain blocks, and the 5 ms sleep lets the IO coroutines move on
            // between checks.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", cond())
    }

    @Test fun mp4WithInfoAndThumb_failingAndNonMediaLinksYieldNone() {
        dir.resolve("page.html").writeText("<html><body>no media</body></html>")
        val p = parser()
        p.checkUrl(base + "v.mp4", null)
        // The wait is on the thumbnail; the metadata fields asserted next are expected to be
        // filled by then.
        waitUntil { p.foundVideoList.firstOrNull()?.thumbPath != null }
        val item = p.foundVideoList.single() as Mp4VideoItem
        assertEquals(2L, item.durationSecond)
        // Quality is the video height: 120 for the 160x120 source.
        assertEquals(120, item.quality)
        assertEquals(dir.resolve("v.mp4").length(), item.fileSize)
        assertTrue(File(item.thumbPath!!).length() > 0)
        assertEquals(OkUrlStatus.Success, item.okUrl.status)

        // a link checkUrl typed as mp4 that answers 404
        val missing = OkUrl(base + "missing.mp4").apply { videoType = VideoType.Mp4 }
        // The link is already typed as Mp4, so addUrl goes straight to the MP4 path without
        // checkUrl's typing.
        ioLaunch { p.addUrl(missing) }
        waitUntil { missing.status == OkUrlStatus.Fail }
        assertEquals(404, missing.respCode)
        p.checkUrl(base + "page.html", null)
        // Gives any work started for page.html time to post, so the size check below proves that
        // neither the 404 nor the page added an item.
        Thread.sleep(1500); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, p.foundVideoList.size)
        p.onDestroy()
    }

    @Test fun hlsMasterGivesQualitiesWithTracks_mediaPlaylistFetchesItsKey() {
        // one byte-range variant (relative uri), the other by absolute url; audio and subtitle renditions
        ffmpeg("-i", "v.mp4", "-c", "copy", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0",
            "-hls_flags", "single_file", "lo.m3u8")
        // Minimal one-segment playlists, used only as the audio and subtitle renditions.
        dir.resolve("a.m3u8").writeText("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\nlo.ts\n#EXT-X-ENDLIST\n")
        dir.resolve("s.m3u8").writeText("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2,\ns.vtt\n#EXT-X-ENDLIST\n")
        // Lists the 120-line variant first by a relative URI and the 240-line variant second by an
        // absolute URL with a query.
        dir.resolve("master.m3u8").writeText("""#EXTM3U
#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="aud",NAME="English",LANGUAGE="en",DEFAULT=YES,URI="a.m3u8"
#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID="sub",NAME="Deutsch",LANGUAGE="de",URI="s.m3u8"
#EXT-X-STREAM-INF:BANDWIDTH=200000,RESOLUTION=160x120,AUDIO="aud",SUBTITLES="sub"
lo.m3u8
#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=320x240,AUDIO="aud",SUBTITLES="sub"
${base}lo.m3u8?hi=1
""")
        File(dir, "key.bin").writeBytes(ByteArray(16) { it.toByte() })
        dir.resolve("keyinfo").writeText("key.bin\n${dir.resolve("key.bin").path}\n")
        ffmpeg("-i", "v.mp4", "-c", "copy", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0",
            "-hls_key_info_file", "keyinfo", "-hls_segment_filename", "enc_%d.ts", "enc.m3u8")

        val p = parser()
        p.checkUrl(base + "master.m3u8", null)
        // Waits until every variant has fetched and parsed its own playlist.
        waitUntil { (p.foundVideoList.singleOrNull() as? MasterVideoItem)?.childVideoList?.all { (it as M3u8IndexVideoItem).m3u8 != null } == true }
        val master = p.foundVideoList.single() as MasterVideoItem
        // The expected order is the reverse of the declared order: highest resolution first.
        assertEquals(listOf(240, 120), master.childVideoList!!.map { it.quality })
        assertEquals(listOf("English"), master.childAudioList!!.map { it.name })
        assertEquals(listOf("Deutsch"), master.childSubtitleList!!.map { it.name })
        // Index 1 is therefore the 120-line variant, lo.m3u8.
        val lo = master.childVideoList!![1] as M3u8IndexVideoItem
        assertEquals(2L, lo.durationSecond)
        // A non-negative end range on every segment shows that the byte ranges were parsed.
        assertTrue(lo.m3u8!!.extInfList.all { it.httpEndRange() >= 0 })
        waitUntil { lo.fileSize > 0 }
        // The summed byte ranges of the variant equal the whole of lo.ts.
        assertEquals(dir.resolve("lo.ts").length(), lo.fileSize)

        val p2 = parser()
        p2.checkUrl(base + "enc.m3u8", null)
        waitUntil { p2.foundVideoList.singleOrNull()?.thumbPath != null && p2.foundVideoList.single().fileSize > 0 }
        val index = p2.foundVideoList.single() as M3u8IndexVideoItem
        assertEquals(2L, index.durationSecond)
        // With -hls_time 1, the two-second clip splits into two segments.
        assertEquals(2, index.m3u8!!.extInfList.size)
        assertEquals(listOf(base + "key.bin"), p2.savedKeyList.map { it.url })
        // The key is cached as the MD5 of its URL plus ".key" in the cache folder; the thumbnail
        // checked above could only come from decrypted segments.
        assertTrue(DownloadEngine.cacheDelOnStart.resolve("${base}key.bin".md5() + ".key").exists())

        // fragmented mp4 segments: the thumbnail needs the EXT-X-MAP init section
        ffmpeg("-i", "v.mp4", "-c", "copy", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0",
            "-hls_segment_type", "fmp4", "-hls_segment_filename", "f_%d.m4s", "f.m3u8")
        val p3 = parser()
        p3.checkUrl(base + "f.m3u8", null)
        // A thumbnail here depends on the EXT-X-MAP init section being joined in front of the
        // segment.
        waitUntil { p3.foundVideoList.singleOrNull()?.thumbPath != null }
        p.onDestroy(); p2.onDestroy(); p3.onDestroy()
    }

    @Test fun ffmpegProbeSendsEachRequestHeader() {
        val sent = ConcurrentLinkedQueue<List<String?>>()
        server.createContext("/h/") { ex ->
            if (ex.requestHeaders.getFirst("User-Agent").orEmpty().startsWith("Lavf"))
                sent += listOf(ex.requestHeaders.getFirst("X-A"), ex.requestHeaders.getFirst("X-B"))
            ex.sendResponseHeaders(403, -1); ex.close()
        }
        // The map is global, so the host is removed again after the probe so that other tests are
        // not affected.
        Mp4Kit.useFfmpegHostMap["127.0.0.1"] = true // the host is recorded as one ffmpeg reads
        var done = false
        ioLaunch { Mp4Kit.getMp4Info(OkUrl(base + "h/v.mp4", mapOf("X-A" to "1", "X-B" to "2"))); done = true }
        waitUntil { done }
        Mp4Kit.useFfmpegHostMap.remove("127.0.0.1")
        // The first ffmpeg request carried both custom headers with their values.
        assertEquals(listOf("1", "2"), sent.first())
    }

    @Test fun mpdAudioAndImageLinksYieldTheirItems() {
        ffmpeg("-i", "v.mp4", "-c", "copy", "-f", "dash", "-seg_duration", "1", "m.mpd")
        ffmpeg("-f", "lavfi", "-i", "sine=duration=2", "a.mp3")
        // A 2 s MP3 and a single 32x24 PNG frame.
        ffmpeg("-f", "lavfi", "-i", "color=red:size=32x24", "-frames:v", "1", "p.png")
        val p = parser()
        p.checkUrl(base + "m.mpd", null)
        p.checkUrl(base + "a.mp3", null)
        // The MPD appears among the found videos and the MP3 in the audio parser's list.
        waitUntil { p.foundVideoList.isNotEmpty() && p.audioParser.audioList.isNotEmpty() }
        val mpd = p.foundVideoList.single() as MpdVideoItem
        assertEquals(2L, mpd.durationSecond)
        assertEquals(listOf(120), mpd.childVideoList!!.map { it.quality })
        assertEquals(1, mpd.childAudioList!!.size)
        val audio = p.audioParser.audioList.single()
        assertEquals(2L, audio.duration)
        assertTrue(audio.fileSize > 0)

        // Images go through their own parser with its own IO scope, not through UrlParser.
        val images = ImgUrlParser(CoroutineScope(Dispatchers.IO))
        images.addFoundImage(ImageItem(OkUrl(base + "p.png")))
        waitUntil { images.foundImageList.isNotEmpty() }
        val image = images.foundImageList.single()
        // The width and height are read back as Longs.
        assertEquals(32L to 24L, image.width to image.height)
        assertEquals(dir.resolve("p.png").length(), image.fileSize)
        p.onDestroy()
    }
}
