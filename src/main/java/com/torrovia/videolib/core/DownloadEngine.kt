/*
 * Holds the library's app-wide state: the application context, working folders, an IO coroutine
 * scope that outlives screens, host-set hooks (theme wrapper, ad listener) and the current
 * WebViewEngine. init must run before any lateinit field is read, because reading one earlier
 * throws. init also starts loading saved data in the background. download routes a VideoItem to
 * the downloader for its format, and every format writes into downloadFolder/<downloadId>.
 */
package com.torrovia.videolib.core

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentManager
import com.torrovia.videolib.AdShowListener
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.common.MultiThreadDownloader
import com.torrovia.videolib.core.m3u8.M3u8Downloader
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.mp4.Mp4Downloader
import com.torrovia.videolib.core.mp4.Mp4Kit
import com.torrovia.videolib.core.mp4.Mp4VideoItem
import com.torrovia.videolib.core.mpd.MpdDownloader
import com.torrovia.videolib.core.mpd.MpdVideoItem
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.BookmarkState
import com.torrovia.videolib.core.webview.HistoryState
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.core.webview.hidewebview.LinkState
import com.torrovia.videolib.core.wifi.WifiState
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.entity.StopFlag
import com.torrovia.videolib.kit.FileKit
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The library's global context and folders. MyApp calls [init] first thing in onCreate.
 */
object DownloadEngine {
    /**
     * Set only by init; reading it earlier, including through areNotificationsEnabled, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context
    lateinit var downloadFolder: File
    lateinit var cacheFolder: File
    lateinit var cacheDelOnStart: File
    lateinit var playListFolder: File
    const val linkFolderName = "links"

    /**
     * 应用级协程作用域，不随页面结束
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 外层主题(状态栏控制器, 内容)，由宿主设置
     */
    var themeParent: (@Composable (WindowInsetsControllerCompat, @Composable () -> Unit) -> Unit)? = null

    /**
     * 是否允许通知(每次读取时查询系统)
     */
    val areNotificationsEnabled: Boolean
        get() = NotificationManagerCompat.from(appContext).areNotificationsEnabled()

    /**
     * download and play_list are placed under filesDir; cache and cache_del_on_start are placed
     * under cacheDir.
     */
    fun init(context: Context) {
        appContext = context
        downloadFolder = context.filesDir.resolve("download")
        cacheFolder = context.cacheDir.resolve("cache")
        cacheDelOnStart = context.cacheDir.resolve("cache_del_on_start")
        playListFolder = context.filesDir.resolve("play_list")
        // Deleted before the mkdirs pass, so cache_del_on_start starts empty on every launch while
        // the other folders keep their contents.
        cacheDelOnStart.deleteRecursively()
        listOf(downloadFolder, cacheFolder, cacheDelOnStart, playListFolder).forEach { FileKit.mkdirsIfNotExist(it) }
        // 启动时加载：文件夹和视频(随后恢复下载)、片单、历史、书签、可用链接、mp4信息缓存；监听网络变化
        WifiState.register(context)
        // The loads run in this order on one IO coroutine, and init returns without waiting for
        // them. An exception in one load skips the loads after it in this block. Because of the
        // SupervisorJob, it does not cancel other work in appScope.
        appScope.launch {
            Mp4Kit.initData()
            LinkState.initOkLinks()
            FolderRepository.initModel()
            PlayListState.initPlayList()
            HistoryState.initData()
            BookmarkState.initData()
            RR.i("启动加载完成")
        }
    }

    /**
     * 广告回调，宿主设置；为空时不显示广告
     */
    var adShowListener: AdShowListener? = null

    /**
     * 当前浏览器(MainActivity创建)
     */
    var webViewEngine: WebViewEngine? = null

    /**
     * Replaces any previous engine; pause and resume then act only on the newest one.
     */
    fun createWebViewEngine(fragmentManager: FragmentManager, onNavHome: () -> Unit): WebViewEngine {
        val engine = WebViewEngine(fragmentManager, onNavHome)
        webViewEngine = engine
        return engine
    }

    /**
     * Does nothing when no engine has been created yet.
     */
    fun webViewPause() {
        webViewEngine?.pause()
    }

    fun webViewResume() {
        webViewEngine?.resume()
    }

    /**
     * 按视频类型下载到 downloadFolder/<downloadId>/，文件名与 VideoBase.getPlayFile 一致：
     * m3u8 -> master.m3u8 或 index_v.m3u8；mpd -> main.mpd 或 main.mp4；其它 -> <downloadId>.<类型>
     */
    suspend fun download(
        videoItem: VideoItem,
        downloadId: String,
        stopFlag: StopFlag,
        isRetry: Boolean,
        preHttpCode: Int,
        tick: suspend (DownloadProgress) -> Unit,
    ): Boolean {
        // The folder is created before dispatching, so every downloader receives an existing
        // directory.
        val dir = downloadFolder.resolve(downloadId)
        FileKit.mkdirsIfNotExist(dir)
        // The specific item types are matched first; only other types reach the else branch.
        return when (videoItem) {
            is MasterVideoItem, is M3u8IndexVideoItem ->
                M3u8Downloader.download(videoItem, dir, stopFlag, isRetry, preHttpCode, tick)

            is Mp4VideoItem -> Mp4Downloader.download(videoItem, dir, "$downloadId.mp4", stopFlag, tick)
            is MpdVideoItem -> MpdDownloader.download(videoItem, dir, stopFlag, tick)
            else -> {
                // 包装项(如多个清晰度的mp4)下载选中的子项
                val select = videoItem.getDownloadVideoItem()
                // This is an identity check. A wrapper that returns a different child recurses
                // with the same downloadId, so the child writes into the same folder. An item that
                // returns itself is fetched as a single file named <downloadId>.<type>, for
                // example "abc.flv".
                if (select !== videoItem) {
                    download(select, downloadId, stopFlag, isRetry, preHttpCode, tick)
                } else {
                    MultiThreadDownloader.download(
                        videoItem.okUrl, dir, "$downloadId.${videoItem.videoType.toName()}",
                        stopFlag, MediaType.VIDEO, tick
                    )
                }
            }
        }
    }
}
