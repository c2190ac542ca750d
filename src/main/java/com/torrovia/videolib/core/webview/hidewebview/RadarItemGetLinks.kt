/*
 * Resolves the episode links for a video and hands them to a callback, reading them from the
 * video's local directory first and otherwise queuing a hidden-WebView task of type FIND_LINKS.
 * Both getLinks variants run on the IO scope and fall back to getSimilarLinksFromWebView when
 * nothing is cached. A WebView result is written back to disk only when its final batch is
 * non-empty, so the next call finds it locally.
 */
package com.torrovia.videolib.core.webview.hidewebview

import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.getRR
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.ioLaunch

object RadarItemGetLinks {

  /**
   * 从雷达页面获取剧集链接。
   * 优先读取本地保存的 VideoItem 和链接，没有时通过隐藏 WebView 查找。
   */
  fun getLinks(
    videoState: VideoState,
    activityInject: HideWebViewState.WebViewInject,
    onErr: () -> Unit,
    callback: (VideoItem, List<Link>) -> Unit
  ) {
    val videoItemJson = videoState.thisDir.resolve("videoItem.json")

    ioLaunch {
      var videoItem: VideoItem? = null
      var links: List<Link>? = null

      // Links are read only when the VideoItem parses, so a non-empty links list implies videoItem
      // is non-null.
      if (videoItemJson.exists()) {
        videoItem = VideoItem.toVideoItem(videoState.thisDir)
        if (videoItem != null) {
          links = LinkState.loadLinksLocal(videoState.thisDir)
        }
      }

      if (!links.isNullOrEmpty()) {
        videoItem?.let { callback(it, links) }
      } else {
        val fromUrl = videoState.fromUrl
        val videoType = videoState.videoType
        // Only ERROR and TIMEOUT statuses reach onErr; every other end status is ignored here.
        getSimilarLinksFromWebView(activityInject, fromUrl, videoType, { task ->
          when (task.taskStatus.value) {
            TaskStatus.ERROR, TaskStatus.TIMEOUT -> onErr()
            else -> {}
          }
        }) { newVideoItem, links, loaded ->
          getRR().i("获取链接回调[isEnd:$loaded]:${links.size}")
          // The callback can fire several times with partial lists. Only a final (loaded)
          // non-empty list is cached, so partial results are never written.
          if (loaded && links.isNotEmpty()) {
            LinkState.saveLinksLocal(videoState.thisDir, links)
          }
          // 首次拿到 VideoItem 时保存到本地
          if (videoItem == null) {
            // Assigning the captured variable means later callbacks skip this save, so the item is
            // written once per call.
            videoItem = newVideoItem
            ioLaunch {
              newVideoItem.saveToLocal(videoState.thisDir, System.currentTimeMillis())
            }
          }
          callback(newVideoItem, links)
        }
      }
    }
  }

  /**
   * 根据 VideoItem 获取剧集链接，优先读取本地保存的链接。
   */
  fun getLinks(
    videoItem: VideoItem,
    activityInject: HideWebViewState.WebViewInject,
    onErr: () -> Unit,
    callback: (List<Link>) -> Unit
  ) {
    ioLaunch {
      val localLinks = LinkState.loadLinksLocal(videoItem.getPlayListDir())
      // An empty local list counts as missing and triggers a WebView lookup.
      if (localLinks.isNullOrEmpty()) {
        val fromUrl = videoItem.fromUrl
        val videoType = videoItem.videoType
        getSimilarLinksFromWebView(activityInject, fromUrl, videoType, { task ->
          when (task.taskStatus.value) {
            TaskStatus.ERROR, TaskStatus.TIMEOUT -> onErr()
            else -> {}
          }
        }) { _, links, loaded ->
          if (loaded && links.isNotEmpty()) {
            LinkState.saveLinksLocal(videoItem.getPlayListDir(), links)
          }
          callback(links)
        }
      } else {
        callback(localLinks)
      }
    }
  }

  fun getSimilarLinksFromWebView(
    activityInject: HideWebViewState.WebViewInject,
    url: String,
    videoType: VideoType,
    onEnd: (HideWebViewTask) -> Unit,
    onFoundLinks: (VideoItem, List<Link>, Boolean) -> Unit
  ) {
    // onSuccess is a no-op, so results come only through onFoundLinks and failures only through
    // onEnd.
    TaskController.addTask(
      HideWebViewTask(
        activity = activityInject,
        null,
        url = url,
        taskType = TaskType.FIND_LINKS,
        videoType = videoType,
        onEnd = onEnd,
        onFoundLinks = onFoundLinks,
        onSuccess = { _, _ -> },
      ),
      isAddFirst = true,
    )
  }
}
