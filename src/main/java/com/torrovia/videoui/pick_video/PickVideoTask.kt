/*
 * Keeps one video-sniffing session per URL and publishes the best video it finds. build registers
 * each new task in a shared ConcurrentHashMap and returns null while an earlier task for the same
 * URL has not ended. Found lists arrive through callback, which pushes the top-quality item into
 * videoItem. onErr marks the task as both failed and ended. disposeTask is the last call for a
 * task: it runs PickVideoTaskDisposer, destroys the parser, drops the WebView and scope references
 * and unregisters the task.
 */
package com.torrovia.videoui.pick_video

import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.UrlParser
import com.torrovia.videolib.core.videoitem.VideoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.ConcurrentHashMap

/**
 * One sniffing session: a hidden WebView opens `url`, its UrlParser reports the videos it finds,
 * and the best of them is offered in `videoItem`.
 */
class PickVideoTask private constructor(val url: String) {
    var userAgent: String? = null
    var webView: WebView? = null
    var scope: CoroutineScope? = null
    var urlParser: UrlParser? = null
    var respHttpCode = 0
    var end = false
    var title = ""

    /**
     * Compose state, so UI that reads isErr recomposes on failure; end is a plain field.
     */
    private var err by mutableStateOf(false)

    private val videoItemFlow = MutableStateFlow<VideoItem?>(null)
    val videoItem: StateFlow<VideoItem?> = videoItemFlow

    /** Gets every list the parser finds; keeps the item of the highest quality. */
    val callback: suspend (List<VideoItem>) -> Unit = { list ->
        list.maxByOrNull { it.quality }?.let {
            RR.i("提取到视频:${it.quality} $url")
            videoItemFlow.value = it
        }
    }

    fun isEnd(): Boolean = end

    fun isErr(): Boolean = err

    fun onErr() {
        RR.i("提取失败:$respHttpCode $url")
        err = true
        end = true
    }

    fun onReceivedTitle(title: String) {
        this.title = title
    }

    companion object {
        private val tasks = ConcurrentHashMap<String, PickVideoTask>()

        /** Null while a task for this URL is still running. */
        fun build(url: String): PickVideoTask? {
            val old = tasks[url]
            // A task whose end flag is set is replaced, so the same URL can be sniffed again after
            // it finishes or fails.
            if (old != null && !old.isEnd()) return null
            return PickVideoTask(url).also { tasks[url] = it }
        }

        internal fun remove(task: PickVideoTask) {
            // The two-argument remove only deletes the entry if it still maps to this exact task,
            // so disposing an old task never evicts a newer one built for the same URL.
            tasks.remove(task.url, task)
        }
    }
}

/** Ends the task and lets go of its parser and WebView. */
fun disposeTask(task: PickVideoTask) {
    PickVideoTaskDisposer(task).dispose()
    task.urlParser?.onDestroy()
    task.urlParser = null
    task.webView = null
    task.scope = null
    PickVideoTask.remove(task)
}
