package com.torrovia.videolib.core

import android.content.Context
import com.torrovia.videolib.kit.FileKit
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
