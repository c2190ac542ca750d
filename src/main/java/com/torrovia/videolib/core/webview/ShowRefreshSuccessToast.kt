/*
 * Shows a toast with the localized refresh-success text in brackets, followed by the item's
 * current file name.
 */
package com.torrovia.videolib.core.webview

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.kit.SysKit

suspend fun showRefreshSuccessToast(videoItem: VideoItem) {
    SysKit.toast("[${LangState.getString(R.string.refresh_success)}]${videoItem.fileName.value}")
}
