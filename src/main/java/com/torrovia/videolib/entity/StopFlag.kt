/*
 * Per-task download state. The Compose fields drive the UI, and the derived flags enable its
 * buttons. isStop, isAddTaskPool and isStopLiveData can be read off the main thread or outside
 * Compose.
 */
package com.torrovia.videolib.entity

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * State of one download task, shared by the downloader (which polls isStop) and the UI.
 */
class StopFlag {
    var dlStatus by mutableStateOf(DlStatus.Wait)
    var stopReason by mutableStateOf(StopReason.None)
    var errReason by mutableStateOf(ErrReason.NET_ERR)
    /**
     * A plain field, not snapshot state, so changing only this does not recompose anything.
     */
    var errHttpCode: Int = 0
    var percent by mutableFloatStateOf(0f)

    /**
     * Volatile, so a stop set on one thread is seen by the downloader's polling on another thread
     * without locking.
     */
    @Volatile
    var isStop: Boolean = false

    val isAddTaskPool = AtomicBoolean(false)

    val isStopLiveData = MutableLiveData(false)

    val isLinkInvalid: State<Boolean> = derivedStateOf {
        // Only a stop caused by an error classed as LINK_ERR counts; a user stop never does.
        dlStatus == DlStatus.Stop && stopReason == StopReason.Err && errReason == ErrReason.LINK_ERR
    }

    val canStop: State<Boolean> = derivedStateOf {
        dlStatus == DlStatus.Wait || dlStatus == DlStatus.Downloading
    }

    val canStart: State<Boolean> = derivedStateOf { dlStatus == DlStatus.Stop }

    val canDelFromDownloading: State<Boolean> = derivedStateOf {
        dlStatus in setOf(DlStatus.Wait, DlStatus.Downloading, DlStatus.Stopping, DlStatus.Stop)
    }

    val canChangePriority: State<Boolean> = derivedStateOf {
        dlStatus in setOf(DlStatus.Wait, DlStatus.Downloading, DlStatus.Stop)
    }
}
