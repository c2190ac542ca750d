/*
 * Runs the download pipeline end to end under Robolectric, against a local HttpServer that serves
 * files the ffmpeg command line builds in a temporary folder. Media are found through UrlParser
 * and queued through DownloadEvent or the controller. They are then followed through
 * DownloadingData's list, each task's stopFlag and FolderRepository's root flows. The server
 * counts app requests by file and start offset, can fail a file a set number of times, and can
 * slow its output. That lets the tests pause, reorder, cut and retry running jobs.
 */
package com.torrovia.videolib.core

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.arthenica.ffmpegkit.FFprobeKit
import com.sun.net.httpserver.HttpServer
import com.torrovia.videolib.activity.MyService
import com.torrovia.videolib.components.downloadmodal.longpress.imageDownloadTask
import com.torrovia.videolib.core.common.CommonSubsDownloader
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.core.mpd.MpdXmlKit
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.core.task.DownloadPriority
import com.torrovia.videolib.core.task.MySemaphore
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.wifi.WifiState
import com.torrovia.videolib.data.event.DownloadEvent
import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.SubsRepository
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.user_action.downloading.DownloadingAction
import com.torrovia.videolib.entity.DlStatus
import com.torrovia.videolib.entity.StopReason
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.media_kit.import_.AudioImport
import com.torrovia.videolib.media_kit.import_.ImageImport
import com.torrovia.videolib.media_kit.video_export.FakeDocumentsTree
import com.torrovia.videolib.media_kit.video_export.FakeMediaStore
import com.torrovia.videolib.pref.OptionsGet
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The download jobs from where the download sheet starts them (DownloadEvent.onNewDownloadRequest -> VideoRepository
 * -> DownloadController), on media served from 127.0.0.1 with Range support; items come from UrlParser.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class DownloadControllerTest {
    /**
     * Holds the served folder; JUnit deletes it after each test.
     */
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var dir: File
    private lateinit var server: HttpServer
    /**
     * Request count per "name@start" key, for app requests only; shows which ranges were fetched.
     */
    private val hits = ConcurrentHashMap<String, Int>()
    /**
     * Each app request lowers the count and gets a 500 while the new count is 0 or more. So
     * fails["e.mp4"] = 2 fails two requests (2→1, 1→0), and the third (0→-1) is served.
     */
    private val fails = ConcurrentHashMap<String, Int>()
    /**
     * Volatile because the server's handler threads read it while the test thread changes it.
     */
    @Volatile private var slowMs = 0L
    private val base get() = "http://127.0.0.1:${server.address.port}/"

    @Before fun serve() {
        dir = tmp.newFolder("www")
        // Port 0 lets the system pick a free port, which base reads back.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A cached pool serves requests in parallel, which ranged parts and several tasks at once
        // need.
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.createContext("/") { ex ->
            val name = ex.requestURI.path.removePrefix("/")
            val f = dir.resolve(name)
            // Requests whose User-Agent starts with Lavf are neither counted nor failed.
            val app = ex.requestHeaders.getFirst("User-Agent")?.startsWith("Lavf") != true // not ffmpeg's probes
            // A missing file gets 404; an existing one gets 500 when a forced failure is used up.
            if (!f.isFile || app && fails.computeIfPresent(name) { _, n -> n - 1 }?.let { it >= 0 } == true) {
                ex.sendResponseHeaders(if (f.isFile) 500 else 404, -1); ex.close(); return@createContext
            }
            val bytes = f.readBytes()
            // Only bytes=start- or bytes=start-end is read; a missing end means up to the last
            // byte.
            val m = Regex("bytes=(\\d+)-(\\d*)").find(ex.requestHeaders.getFirst("Range") ?: "")
            // A Range header in any other form is refused with 416.
            if (m == null && ex.requestHeaders.containsKey("Range")) { ex.sendResponseHeaders(416, -1); ex.close(); return@createContext }
            val start = m?.groupValues?.get(1)?.toInt() ?: 0
            // The end is capped at the last byte: for a 1000-byte file, bytes=500-2000 serves 500
            // to 999.
            val end = (m?.groupValues?.get(2)?.toIntOrNull() ?: (bytes.size - 1)).coerceAtMost(bytes.size - 1)
            if (app) hits.merge("$name@$start", 1, Int::plus)
            if (m != null) ex.responseHeaders.add("Content-Range", "bytes $start-$end/${bytes.size}")
            ex.responseHeaders.add("Accept-Ranges", "bytes")
            // 206 with Content-Range for a ranged request, 200 for a plain one; the length is end
            // - start + 1 either way.
            ex.sendResponseHeaders(if (m != null) 206 else 200, (end - start + 1).toLong())
            try {
                // slowMs > 0 keeps a download running long enough to pause, reorder or cut it
                var i = start
                // 1024-byte chunks, flushed each time, so the client sees progress between sleeps;
                // a client that hangs up makes write throw, and the catch ends the response.
                while (i <= end) {
                    val n = minOf(1024, end - i + 1)
                    ex.responseBody.write(bytes, i, n); ex.responseBody.flush(); i += n
                    if (slowMs > 0) Thread.sleep(slowMs)
                }
            } catch (_: Exception) {
            }
            ex.close()
        }
        server.start()
        // A two-second 160x120 test video at 10 fps with a sine track and a keyframe every 10
        // frames, once a second. HLS and DASH below cut it into one-second segments.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10", "-f", "lavfi", "-i", "sine=duration=2",
            "-shortest", "-g", "10", "-c:v", "libx264", "-c:a", "aac", "v.mp4")
        awaitStartUpLoads()
        // Three parallel tasks unless a test sets its own limit.
        DownloadController.semaphore = MySemaphore(3)
    }

    @After fun stop() = server.stop(0)

    /**
     * Runs ffmpeg in the served folder, printing only errors and overwriting outputs; a non-zero
     * exit fails the test.
     */
    private fun ffmpeg(vararg args: String) =
        assertEquals(0, ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y") + args).directory(dir).redirectErrorStream(true).start().waitFor())

    /**
     * Polls for up to 30 seconds, running the main looper between checks so work posted there gets
     * done.
     */
    private fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", cond())
    }

    // Runs suspending code off the main thread while the main looper turns (the code hops to it with withMain).
    private fun <T> io(block: suspend () -> T): T {
        // Runs on the app scope, not the test thread, so the block can wait on the main looper
        // that waitUntil turns; getCompleted rethrows the block's failure.
        val job = DownloadEngine.appScope.async { block() }
        waitUntil { job.isCompleted }
        return job.getCompleted()
    }

    // A file another app shares: a content Uri of the app's FileProvider
    private fun shared(name: String): Uri {
        // Copied into the app's cache directory so the FileProvider can give a content Uri for it.
        val f = DownloadEngine.appContext.cacheDir.resolve(name)
        dir.resolve(name).copyTo(f, true)
        return FileProvider.getUriForFile(DownloadEngine.appContext, "com.torrovia.video.fileprovider", f)
    }

    /**
     * The set of stream types, such as video and audio, that FFprobeKit finds in the file.
     */
    private fun streams(f: File) = FFprobeKit.getMediaInformation(f.path).mediaInformation.streams.map { it.type }.toSet()

    /**
     * Feeds the URL to a UrlParser as if met on page.html and waits for it; single requires
     * exactly one video.
     */
    private fun found(url: String): VideoItem {
        val parser = UrlParser(base + "page.html")
        parser.checkUrl(url, null)
        waitUntil { parser.foundVideoList.isNotEmpty() }
        return parser.foundVideoList.single()
    }

    /**
     * The first null is the output tree Uri, which exportToPickedFolderAndAlbum passes for
     * OutFolder.
     */
    private fun download(item: VideoItem, name: String) =
        DownloadEvent.onNewDownloadRequest(item, name, FolderRepository.root, DownloadLocation.InApp, null, null)

    /**
     * Null until the finished video shows up in the root folder.
     */
    private fun entry(name: String) = FolderRepository.root.videosFlow.value.firstOrNull { it.nameState == name }
    /**
     * Throws when no queued task shows that name.
     */
    private fun queued(name: String) = DownloadingData.downloadingList.value.first { it.downloadingTask.showName == name }

    // mp4 in three ranged parts, paused and resumed without fetching again what it had; progress and speed are
    // reported; the service's notification shows the running task and goes when it stops; the finished video is an
    // entry of its folder with size and duration.
    @Test fun mp4MultiThreadPauseResumeToFolderEntry() {
        dir.resolve("big.mp4").writeBytes(dir.resolve("v.mp4").readBytes())
        val item = found(base + "big.mp4")
        // Cleared after parsing, so only the download's own requests are counted.
        hits.clear()
        // 300 ms per KiB keeps the transfer going while speed, progress and the notification are
        // checked.
        slowMs = 300
        download(item, "clip")
        waitUntil { DownloadingData.downloadingList.value.any { it.downloadingTask.downloadProgress.speed > 0 } }
        val task = queued("clip").downloadingTask
        assertEquals(DlStatus.Downloading, task.stopFlag.dlStatus)
        assertTrue(task.downloadProgress.percent in 0.01f..0.99f)

        // startCommand runs onStartCommand with the "update" action in its intent.
        val service = Robolectric.buildService(MyService::class.java, Intent().putExtra("action", "update")).create()
        service.startCommand(0, 0)
        val nm = shadowOf(DownloadEngine.appContext.getSystemService(NotificationManager::class.java))
        // Notification 1001 carries the running task's name as title and its state as text while
        // details are shown.
        assertEquals("clip", nm.getNotification(1001).extras.getString("android.title"))
        assertEquals("Downloading", nm.getNotification(1001).extras.getString("android.text"))
        OptionsGet.showDownloadDetails = false // Settings' "Show download details" off: one plain notification
        service.startCommand(0, 0)
        assertEquals("Downloading in the background", nm.getNotification(1001).extras.getString("android.title"))
        OptionsGet.showDownloadDetails = true

        DownloadingAction.onPause(queued("clip"))
        // Also waits for every task in the semaphore to complete, so no part is still writing
        // during the checks.
        waitUntil { task.stopFlag.dlStatus == DlStatus.Stop && DownloadController.semaphore.areAllTasksCompleted() }
        assertEquals(StopReason.UserStop, task.stopFlag.stopReason)
        // Advances the main looper one second so delayed posts run before the notification and the
        // service are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(nm.getNotification(1001))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)

        slowMs = 0
        DownloadingAction.onStart(queued("clip"))
        waitUntil { entry("clip") != null }
        // three parts from their starts, then each resumed from where it stopped
        assertTrue(hits.keys.toString(), hits.keys.count { it.startsWith("big.mp4@") } >= 6)
        val size = dir.resolve("big.mp4").length()
        val video = entry("clip")!!
        assertEquals(size, video.fileSize)
        assertEquals(2L, video.durationSec)
        assertEquals(size, video.playFile!!.length())
    }

    // HLS media playlist with an AES-128 key: segments and key fetched, then auto-converted into one playable mp4.
    @Test fun hlsWithKeyBecomesOneMp4() {
        // A 16-byte AES-128 key file, served like the media.
        dir.resolve("k.key").writeBytes(ByteArray(16) { it.toByte() })
        // ffmpeg's key info file: the key URL written into the playlist, then the local path
        // ffmpeg encrypts with.
        dir.resolve("k.info").writeText("${base}k.key\n${dir.resolve("k.key").path}\n")
        ffmpeg("-i", "v.mp4", "-c", "copy", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0",
            "-hls_key_info_file", "k.info", "enc.m3u8")
        download(found(base + "enc.m3u8"), "hls")
        waitUntil { entry("hls")?.playFile?.name?.endsWith(".mp4") == true }
        // The key was requested by the app itself, not only by an ffmpeg probe.
        assertTrue(hits.containsKey("k.key@0"))
        assertEquals(setOf("video", "audio"), streams(entry("hls")!!.playFile!!))
        assertTrue(entry("hls")!!.defaultThumbFile.exists())
    }

    // An mpd (segment template), an audio file, an image and a subtitle, each as the download sheet takes it.
    @Test fun mpdAudioImageAndSubtitle() {
        // segment template and mime type on the AdaptationSet, as the parser reads them
        ffmpeg("-i", "v.mp4", "-c", "copy", "-f", "dash", "-use_timeline", "0", "-seg_duration", "1", "m.mpd")
        val mpd = dir.resolve("m.mpd").readText()
        // The SegmentTemplate tag ffmpeg wrote, made self-closing so it can be pasted into another
        // element.
        val template = Regex("<SegmentTemplate[^>]*").find(mpd)!!.value + "/>"
        // the mime type left on the Representation, as ffmpeg writes it, still gives the local manifest
        dir.resolve("t.mpd").writeText(mpd.replace(Regex("contentType=\"\\w+\"[^>]*>")) { it.value + template })
        // MpdXmlKit alone, before any download; only the presence of a Representation in its
        // output is checked.
        MpdXmlKit.createMpd(dir.resolve("t.mpd"), dir.resolve("local.mpd"), MpdXmlKit.MpdVideoInfo("0", "m4v", "m4v"), null)
        assertTrue(dir.resolve("local.mpd").readText().contains("<Representation"))
        // contentType="video" becomes mimeType="video/mp4", and the template follows the opening
        // tag.
        dir.resolve("m.mpd").writeText(mpd.replace(Regex("contentType=\"(\\w+)\"([^>]*>)")) { "mimeType=\"${it.groupValues[1]}/mp4\"${it.groupValues[2]}$template" })
        download(found(base + "m.mpd"), "dash")
        waitUntil { entry("dash") != null }
        assertEquals(setOf("video", "audio"), streams(entry("dash")!!.playFile!!))

        ffmpeg("-f", "lavfi", "-i", "sine=duration=1", "s.mp3")
        val parser = UrlParser(base + "page.html")
        parser.checkUrl(base + "s.mp3", null)
        waitUntil { parser.audioParser.audioList.isNotEmpty() }
        val audio = parser.audioParser.audioList.single()
        // Audio is queued by calling the controller directly with what addNewDownloadAudio
        // returns.
        io { DownloadController.addNewTask(audio, VideoRepository.addNewDownloadAudio(audio, "song", FolderRepository.root, DownloadLocation.InApp, null)) }
        waitUntil { FolderRepository.root.audiosFlow.value.any { it.nameState == "song" } }
        assertTrue(FolderRepository.root.audiosFlow.value.single { it.nameState == "song" }.getAudioFile().length() > 0)

        ffmpeg("-f", "lavfi", "-i", "testsrc=size=32x24", "-frames:v", "1", "p.png")
        // The image task is done when io returns: its entry is read right after, without waiting.
        io { imageDownloadTask(ImageItem(OkUrl(base + "p.png")), "pic", FolderRepository.root, DownloadLocation.InApp, null) }
        val image = FolderRepository.root.imagesFlow.value.single { it.nameState == "pic" }
        assertArrayEquals(dir.resolve("p.png").readBytes(), image.imageFile.readBytes())

        dir.resolve("s.srt").writeText("1\n00:00:01,000 --> 00:00:02,000\nHi\n")
        // The result is nullable; !! turns a null into a test failure.
        val subs = io { CommonSubsDownloader.downloadSubs(base + "s.srt", "s.srt") }!!
        SubsRepository.addSubs(subs)
        assertTrue(SubsRepository.subsList.value.any { it.name == "s.srt" })
    }

    // One task at a time: the second waits; made Exclusive it runs first; deleted it leaves the queue and its folder;
    // two parallel tasks once the limit is raised; Wi-Fi-only pauses the running ones when Wi-Fi goes and restarts
    // them when it comes back.
    @Test fun queueLimitPriorityDeleteAndWifiOnly() {
        // One permit: only one task downloads at a time.
        DownloadController.semaphore = MySemaphore(1)
        for (n in "abc") dir.resolve("$n.mp4").writeBytes(dir.resolve("v.mp4").readBytes())
        val items = "abc".map { found(base + "$it.mp4") }
        slowMs = 300
        download(items[0], "a")
        // b and c are queued only once a is running, so a holds the permit.
        waitUntil { DownloadingData.downloadingList.value.any { it.downloadingTask.stopFlag.dlStatus == DlStatus.Downloading } }
        download(items[1], "b")
        download(items[2], "c")
        waitUntil { DownloadingData.downloadingList.value.size == 3 }
        val (a, b, c) = listOf("a", "b", "c").map { queued(it).downloadingTask }
        // task.job is set as a task starts waiting for its permit
        waitUntil { listOf(b, c).all { it.stopFlag.dlStatus == DlStatus.Wait && it.job != null } }
        assertEquals(DlStatus.Downloading, a.stopFlag.dlStatus)

        // The current jobs; a new job object later means that task was restarted.
        val jobs = listOf(a, c).map { it.job }
        // Exclusive for b: the others stop and b takes the single permit.
        io { DownloadController.setPriorityForUser(queued("b"), DownloadPriority.Exclusive) }
        waitUntil { b.stopFlag.dlStatus == DlStatus.Downloading }
        assertEquals(listOf("b"), DownloadingData.downloadingList.value.filter { it.downloadingTask.stopFlag.dlStatus == DlStatus.Downloading }.map { it.downloadingTask.showName })
        // b's working folder, named by its downloadId; deleting b must remove it.
        val bDir = DownloadEngine.downloadFolder.resolve(b.downloadId.toString())
        DownloadingAction.onDel(queued("b"))
        waitUntil { DownloadingData.downloadingList.value.none { it.downloadingTask == b } }
        assertFalse(bDir.exists())

        // restarted, and b's permit passed on (a pause that meets a task just waking loses its reason)
        waitUntil { a.job !== jobs[0] && c.job !== jobs[1] && DownloadController.getFirstDownloading() != null }
        // Two permits now; after onMaxTasksChange, a and c are expected to download side by side.
        OptionsGet.maxDownloadTasks = 2
        io { DownloadController.onMaxTasksChange() }
        waitUntil { a.stopFlag.dlStatus == DlStatus.Downloading && c.stopFlag.dlStatus == DlStatus.Downloading }

        OptionsGet.justWifiDownload = true
        // Wi-Fi is marked on first, so the false that follows is a loss of Wi-Fi.
        WifiState.isWifi = true
        WifiState.onChange(false)
        waitUntil { a.stopFlag.dlStatus == DlStatus.Stop && c.stopFlag.dlStatus == DlStatus.Stop }
        assertEquals(StopReason.NotWifi, a.stopFlag.stopReason)
        // Full speed before Wi-Fi comes back, so both restarted tasks finish.
        slowMs = 0
        WifiState.onChange(true)
        waitUntil { entry("a") != null && entry("c") != null }
        OptionsGet.justWifiDownload = false
    }

    // Without the size (the first request fails) the file comes in one request; when that fails too the task stops
    // with Err, is retried after a delay and finishes.
    @Test fun httpErrorStopsThenRetryFinishes() {
        dir.resolve("e.mp4").writeBytes(dir.resolve("v.mp4").readBytes())
        val item = found(base + "e.mp4")
        // Set after found, so the parser's check is served. The first failure hits the size
        // request and the second the single full request; after the retry, the file is served.
        fails["e.mp4"] = 2
        download(item, "e")
        val seen = mutableSetOf<Pair<DlStatus, StopReason>>()
        waitUntil {
            // Records every status and reason seen on each poll, since the Err stop lasts only
            // until the retry.
            DownloadingData.downloadingList.value.firstOrNull()?.downloadingTask?.stopFlag?.let { seen += it.dlStatus to it.stopReason }
            entry("e") != null
        }
        assertTrue(seen.toString(), DlStatus.Stop to StopReason.Err in seen)
    }

    // A finished video goes to the folder the user picked (SAF tree) and to the album, named after the download.
    @Test fun exportToPickedFolderAndAlbum() {
        // The tree Uri below points to this test.docs provider; tree.dir is where its documents
        // land as files.
        val tree = Robolectric.setupContentProvider(FakeDocumentsTree::class.java, "test.docs")
        // Registered under MediaStore.AUTHORITY, so album inserts become its rows.
        val store = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        val item = found(base + "v.mp4")
        DownloadEvent.onNewDownloadRequest(item, "out", FolderRepository.root, DownloadLocation.OutFolder,
            DocumentsContract.buildTreeDocumentUri("test.docs", "root"), null)
        // Also waits for the queue to empty, so the export is done before the bytes are compared.
        waitUntil { tree.dir.resolve("out.mp4").exists() && DownloadingData.downloadingList.value.isEmpty() }
        assertArrayEquals(dir.resolve("v.mp4").readBytes(), tree.dir.resolve("out.mp4").readBytes())
        DownloadEvent.onNewDownloadRequest(item, "album", FolderRepository.root, DownloadLocation.PhotoAlbum, null, null)
        // The album copy is found by its display name: the download name plus .mp4.
        waitUntil { store.rows.values.any { it.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) == "album.mp4" } }
    }

    // Files from other apps become entries of the current folder.
    @Test fun importAudioAndImage() {
        ffmpeg("-f", "lavfi", "-i", "sine=duration=1", "s.mp3")
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=32x24", "-frames:v", "1", "p.png")
        // Sizes before the imports, so each check below looks for exactly one new entry.
        val audios = FolderRepository.root.audiosFlow.value.size
        val images = FolderRepository.root.imagesFlow.value.size
        assertTrue(io { AudioImport.import_(shared("s.mp3"), null) })
        assertTrue(io { ImageImport.import_(shared("p.png"), null) })
        assertEquals(audios + 1, FolderRepository.root.audiosFlow.value.size)
        // The image entry is named after the file without its extension.
        val image = FolderRepository.root.imagesFlow.value.single { it.nameState == "p" }
        assertEquals(images + 1, FolderRepository.root.imagesFlow.value.size)
        assertEquals(32L, image.width)
        assertTrue(image.imageFile.exists())
    }
}
