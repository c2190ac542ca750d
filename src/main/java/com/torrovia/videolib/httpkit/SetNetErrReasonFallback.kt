/*
 * Also records a network error on the stop flag when it is not null.
 */
package com.torrovia.videolib.httpkit

import com.torrovia.videolib.entity.ErrReason
import com.torrovia.videolib.entity.StopFlag

internal fun setNetErrReasonFallback(stopFlag: StopFlag?) {
    stopFlag?.errReason = ErrReason.NET_ERR
}
