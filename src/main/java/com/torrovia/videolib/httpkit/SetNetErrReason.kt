/*
 * Records a network error on the stop flag, if one is given.
 */
package com.torrovia.videolib.httpkit

import com.torrovia.videolib.entity.ErrReason
import com.torrovia.videolib.entity.StopFlag

internal fun setNetErrReason(stopFlag: StopFlag?) {
    stopFlag?.errReason = ErrReason.NET_ERR
}
