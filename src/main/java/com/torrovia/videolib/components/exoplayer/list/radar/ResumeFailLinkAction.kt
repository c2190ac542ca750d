package com.torrovia.videolib.components.exoplayer.list.radar

import com.torrovia.videolib.core.webview.hidewebview.HideWebViewTask
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.webview.hidewebview.RadarItem

// Resumes the failed link of the radar item; the task argument is not used.
internal class ResumeFailLinkAction(
    private val radarItem: RadarItem,
    private val link: Link,
) : (HideWebViewTask) -> Unit {
    override fun invoke(task: HideWebViewTask) {
        // The link captured at construction is resumed no matter which task triggers the call.
        radarItem.resumeFailLink(link)
    }
}
