package com.torrovia.videolib.core

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.torrovia.videolib.kit.FileKit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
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
    }
}
