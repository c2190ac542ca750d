package com.torrovia.videolib.core

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.mp4.Mp4Kit
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.webview.BookmarkState
import com.torrovia.videolib.core.webview.HistoryState
import com.torrovia.videolib.core.webview.hidewebview.LinkState
import com.torrovia.videolib.core.wifi.WifiState
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.kit.FileKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File

/**
 * The library's global context and folders. MyApp calls [init] first thing in onCreate.
 */
object DownloadEngine {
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

    fun init(context: Context) {
        appContext = context
        downloadFolder = context.filesDir.resolve("download")
        cacheFolder = context.cacheDir.resolve("cache")
        cacheDelOnStart = context.cacheDir.resolve("cache_del_on_start")
        playListFolder = context.filesDir.resolve("play_list")
        cacheDelOnStart.deleteRecursively()
        listOf(downloadFolder, cacheFolder, cacheDelOnStart, playListFolder).forEach { FileKit.mkdirsIfNotExist(it) }
        // 启动时加载：文件夹和视频(随后恢复下载)、片单、历史、书签、可用链接、mp4信息缓存；监听网络变化
        WifiState.register(context)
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
}
