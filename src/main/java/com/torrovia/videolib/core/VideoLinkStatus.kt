/*
 * Holds a video link's health and refresh state as observable flows, plus the last check time and
 * the web HTTP code.
 */
package com.torrovia.videolib.core

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VideoLinkStatus {
    enum class LinkStatus {
        OK,//正常
        NET_ERR,//网络错误
        HTTP_CODE_ERR,//http状态码错误
        WEB_HTTP_ERR,//网站访问错误
    }
    enum class RefreshStatus {
        NONE,//未刷新
        WAIT,//等待刷新
        REFRESHING,//正在刷新
    }

    var linkInvalidCheckTime = 0L
    var linkStatus = MutableStateFlow(LinkStatus.OK)
    val refreshStatus = MutableStateFlow(RefreshStatus.NONE)

    var webHttpCode: Int = 200

    /**
     * Marks the link healthy, stamps the check time with now and resets the code to 200.
     */
    fun setOk() {
        linkStatus.update {
            LinkStatus.OK
        }
        linkInvalidCheckTime = System.currentTimeMillis()
        webHttpCode = 200
    }
}
