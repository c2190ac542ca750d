package com.torrovia.videolib.core

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.arthenica.ffmpegkit.FFprobeKit
import com.sun.net.httpserver.HttpServer
import com.torrovia.videolib.activity.MyService
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.core.task.DownloadPriority
import com.torrovia.videolib.core.task.MySemaphore
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.wifi.WifiState
import com.torrovia.videolib.data.event.DownloadEvent
import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.user_action.downloading.DownloadingAction
import com.torrovia.videolib.entity.DlStatus
import com.torrovia.videolib.entity.StopReason
import com.torrovia.videolib.media_kit.import_.AudioImport
import com.torrovia.videolib.media_kit.import_.ImageImport
import com.torrovia.videolib.pref.OptionsGet
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
@RunWith(RobolectricTestRunner::class)
class DownloadControllerTest {
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var dir: File
    private lateinit var server: HttpServer
    private val hits = ConcurrentHashMap<String, Int>()
    @Volatile private var slowMs = 0L
    private val base get() = "http://127.0.0.1:${server.address.port}/"

    @Before fun serve() {
        dir = tmp.newFolder("www")
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.createContext("/") { ex ->
            val name = ex.requestURI.path.removePrefix("/")
            val f = dir.resolve(name)
            if (!f.isFile) { ex.sendResponseHeaders(404, -1); ex.close(); return@createContext }
            val bytes = f.readBytes()
            val m = Regex("bytes=(\\d+)-(\\d*)").find(ex.requestHeaders.getFirst("Range") ?: "")
            if (m != null) hits.merge("$name range", 1, Int::plus)
            val start = m?.groupValues?.get(1)?.toInt() ?: 0
            val end = (m?.groupValues?.get(2)?.toIntOrNull() ?: (bytes.size - 1)).coerceAtMost(bytes.size - 1)
            hits.merge(name, end - start + 1, Int::plus)
            if (m != null) ex.responseHeaders.add("Content-Range", "bytes $start-$end/${bytes.size}")
            ex.responseHeaders.add("Accept-Ranges", "bytes")
            ex.sendResponseHeaders(if (m != null) 206 else 200, (end - start + 1).toLong())
            try {
                // slowMs > 0 keeps a download running long enough to pause, reorder or cut it
                var i = start
                while (i <= end) {
                    val n = minOf(8192, end - i + 1)
                    ex.responseBody.write(bytes, i, n); ex.responseBody.flush(); i += n
                    if (slowMs > 0) Thread.sleep(slowMs)
                }
            } catch (_: Exception) {
            }
            ex.close()
        }
        server.start()
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10", "-f", "lavfi", "-i", "sine=duration=2",
            "-shortest", "-g", "10", "-c:v", "libx264", "-c:a", "aac", "v.mp4")
        runBlocking { FolderRepository.initModel() }
        DownloadController.semaphore = MySemaphore(3)
    }

    @After fun stop() = server.stop(0)

    private fun ffmpeg(vararg args: String) =
        assertEquals(0, ProcessBuilder(listOf("ffmpeg", "-v", "error", "-y") + args).directory(dir).redirectErrorStream(true).start().waitFor())

    private fun waitUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", cond())
    }

    private fun found(url: String): VideoItem {
        val parser = UrlParser(base + "page.html")
        parser.checkUrl(url, null)
        waitUntil { parser.foundVideoList.isNotEmpty() }
        return parser.foundVideoList.single()
    }

    private fun download(item: VideoItem, name: String) =
        DownloadEvent.onNewDownloadRequest(item, name, FolderRepository.root, DownloadLocation.InApp, null, null)

    private fun entry(name: String) = FolderRepository.root.videosFlow.value.firstOrNull { it.nameState == name }
    private fun queued(name: String) = DownloadingData.downloadingList.value.first { it.downloadingTask.showName == name }

    // mp4 in three ranged parts, paused and resumed without fetching again what it had; the service's notification
    // shows the running task; the finished video is an entry of its folder with size and duration.
    @Test fun mp4MultiThreadPauseResumeToFolderEntry() {
        dir.resolve("big.mp4").writeBytes(dir.resolve("v.mp4").readBytes())
        slowMs = 20
        download(found(base + "big.mp4"), "clip")
        waitUntil { DownloadingData.downloadingList.value.any { it.downloadingTask.downloadProgress.hasDownload > 0 } }
        val task = queued("clip").downloadingTask
        assertEquals(DlStatus.Downloading, task.stopFlag.dlStatus)

        val service = Robolectric.buildService(MyService::class.java, Intent().putExtra("action", "update")).create()
        service.startCommand(0, 0)
        val nm = DownloadEngine.appContext.getSystemService(NotificationManager::class.java)
        assertEquals("clip", shadowOf(nm).getNotification(1001).extras.getString("android.title"))

        DownloadingAction.onPause(queued("clip"))
        waitUntil { task.stopFlag.dlStatus == DlStatus.Stop }
        assertEquals(StopReason.UserStop, task.stopFlag.stopReason)
        slowMs = 0
        DownloadingAction.onStart(queued("clip"))
        waitUntil { entry("clip") != null }
        val size = dir.resolve("big.mp4").length()
        assertTrue("3 parts at least", hits["big.mp4 range"]!! >= 3)
        assertTrue("resume fetched only what was missing", hits["big.mp4"]!! < 2 * size)
        val video = entry("clip")!!
        assertEquals(size, video.fileSize)
        assertEquals(2L, video.durationSec)
        assertEquals(size, video.playFile!!.length())
    }

    // HLS media playlist with an AES-128 key: segments and key fetched, then auto-converted into one playable mp4.
    @Test fun hlsWithKeyBecomesOneMp4() {
        dir.resolve("k.key").writeBytes(ByteArray(16) { it.toByte() })
        dir.resolve("k.info").writeText("${base}k.key\n${dir.resolve("k.key").path}\n")
        ffmpeg("-i", "v.mp4", "-c", "copy", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0",
            "-hls_key_info_file", "k.info", "enc.m3u8")
        download(found(base + "enc.m3u8"), "hls")
        waitUntil { entry("hls")?.playFile?.name?.endsWith(".mp4") == true }
        assertTrue(hits.containsKey("k.key"))
        val types = FFprobeKit.getMediaInformation(entry("hls")!!.playFile!!.path).mediaInformation.streams.map { it.type }.toSet()
        assertEquals(setOf("video", "audio"), types)
    }

    // One task at a time: the second waits; made Exclusive it runs first; deleted it leaves the queue and its folder;
    // Wi-Fi-only pauses the running one when Wi-Fi goes and restarts it when it comes back.
    @Test fun queueLimitPriorityDeleteAndWifiOnly() {
        DownloadController.semaphore = MySemaphore(1)
        dir.resolve("a.mp4").writeBytes(dir.resolve("v.mp4").readBytes())
        dir.resolve("b.mp4").writeBytes(dir.resolve("v.mp4").readBytes())
        slowMs = 30
        download(found(base + "a.mp4"), "a")
        waitUntil { DownloadingData.downloadingList.value.any { it.downloadingTask.stopFlag.dlStatus == DlStatus.Downloading } }
        download(found(base + "b.mp4"), "b")
        waitUntil { DownloadingData.downloadingList.value.size == 2 }
        val a = queued("a").downloadingTask
        val b = queued("b").downloadingTask
        waitUntil { b.stopFlag.dlStatus == DlStatus.Wait }
        assertEquals(DlStatus.Downloading, a.stopFlag.dlStatus)

        runBlocking { DownloadController.setPriorityForUser(queued("b"), DownloadPriority.Exclusive) }
        waitUntil { b.stopFlag.dlStatus == DlStatus.Downloading }
        assertEquals(DlStatus.Wait, a.stopFlag.dlStatus)
        val bDir = DownloadEngine.downloadFolder.resolve(b.downloadId.toString())
        DownloadingAction.onDel(queued("b"))
        waitUntil { DownloadingData.downloadingList.value.none { it.downloadingTask == b } }
        assertFalse(bDir.exists())
        waitUntil { a.stopFlag.dlStatus == DlStatus.Downloading }

        OptionsGet.justWifiDownload = true
        WifiState.isWifi = true
        WifiState.onChange(false)
        waitUntil { a.stopFlag.dlStatus == DlStatus.Stop }
        assertEquals(StopReason.NotWifi, a.stopFlag.stopReason)
        slowMs = 0
        WifiState.onChange(true)
        waitUntil { entry("a") != null }
        OptionsGet.justWifiDownload = false
    }

    // Files from other apps become entries of the current folder.
    @Test fun importAudioAndImage() = runBlocking {
        ffmpeg("-f", "lavfi", "-i", "sine=duration=1", "s.mp3")
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=32x24", "-frames:v", "1", "p.png")
        val audios = FolderRepository.root.audiosFlow.value.size
        val images = FolderRepository.root.imagesFlow.value.size
        assertTrue(AudioImport.import_(Uri.fromFile(dir.resolve("s.mp3")), null))
        assertTrue(ImageImport.import_(Uri.fromFile(dir.resolve("p.png")), null))
        assertEquals(audios + 1, FolderRepository.root.audiosFlow.value.size)
        val image = FolderRepository.root.imagesFlow.value.last()
        assertEquals(images + 1, FolderRepository.root.imagesFlow.value.size)
        assertEquals(32L, image.width)
        assertTrue(image.imageFile.exists())
    }
}
