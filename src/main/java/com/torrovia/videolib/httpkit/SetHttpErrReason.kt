/*
 * Maps the HTTP status to an error reason on the stop flag. A 4xx status means a link error, and
 * any other status means a network error.
 */
package com.torrovia.videolib.httpkit

import com.torrovia.videolib.entity.ErrReason
import com.torrovia.videolib.entity.StopFlag
import java.net.HttpURLConnection
import kotlin.jvm.internal.Ref

internal fun setHttpErrReason(
    connection: Ref.ObjectRef<HttpURLConnection?>,
    stopFlag: StopFlag?
) {
    when (connection.element!!.responseCode) {
        in 400..499 -> {
            // 429 Too Many Requests counts as a network error, not a link error.
            if (connection.element!!.responseCode == 429) {
                stopFlag?.errReason = ErrReason.NET_ERR
            } else {
                stopFlag?.errReason = ErrReason.LINK_ERR
            }
        }
        else -> {
            stopFlag?.errReason = ErrReason.NET_ERR
        }
    }
}
