package com.torrovia.videolib.core

import android.content.Context
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.mp4.Mp4Kit
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.webview.BookmarkState
import com.torrovia.videolib.core.webview.HistoryState
import com.torrovia.videolib.core.webview.hidewebview.LinkState
import com.torrovia.videolib.core.wifi.WifiState
import com.torrovia.videolib.data.repository.FolderRepository
import kotlinx.coroutines.launch

// The start-up loads of DownloadEngine.init. They stay here until the classes they load are in the build; then this
// body belongs at the end of DownloadEngine.init.

/**
 * 启动时加载：文件夹和视频(随后恢复下载)、片单、历史、书签、可用链接、mp4信息缓存；监听网络变化
 */
fun DownloadEngine.startUp(context: Context) {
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
