/*
 * Bundles one hidden WebView load job: its URL, task and video types, inject target and callbacks
 * for end, found links and success. The body holds mutable per-run state: download item, status
 * flow, HTTP code and a found flag.
 */
package com.torrovia.videolib.core.webview.hidewebview

import com.torrovia.videolib.core.DownloadItem
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.VideoType
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.atomic.AtomicBoolean

data class HideWebViewTask(
    //todo 弱引用
    val activity: HideWebViewState.WebViewInject,
    val videoItem: VideoItem?,
    val url: String,
    val taskType: TaskType,
    val videoType: VideoType,
    var onEnd: (HideWebViewTask) -> Unit,
    var onFoundLinks: ((VideoItem, List<Link>,Boolean) -> Unit)?,
    val onSuccess: suspend (HideWebViewTask, VideoItem) -> Unit
) {
    var downloadItem: DownloadItem? = null
    /**
     * Every task starts at BUILD, and observers read progress from this flow.
     */
    var taskStatus : MutableStateFlow<TaskStatus> = MutableStateFlow(TaskStatus.BUILD)
    /**
     * Stays null until a status code is stored.
     */
    var httpCode : Int? = null
    var isFound = AtomicBoolean(false)
 }
