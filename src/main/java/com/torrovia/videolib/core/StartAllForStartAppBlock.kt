/*
 * Tags each task left over from the last run with the NotWifi stop reason; this starts no download
 * itself.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.entity.StopReason

/**
 * APP启动的时候，将上次结束的下载设置对应的原因
 */
internal fun startAllForStartAppBlock(reStartTaskList: List<DownloadItem>) {
    //将上次结束的下载设置对应的原因
    reStartTaskList.forEach {
        it.downloadingTask.stopFlag.stopReason = StopReason.NotWifi
    }
}
