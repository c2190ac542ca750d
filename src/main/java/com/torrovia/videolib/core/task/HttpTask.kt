package com.torrovia.videolib.core.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * 网络请求任务：最多maxTask个同时进行，cancelAll取消全部
 */
class HttpTask(maxTask: Int) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val semaphore = Semaphore(maxTask)

    fun addTask(block: suspend () -> Unit) {
        scope.launch {
            semaphore.withPermit { block() }
        }
    }

    fun cancelAll() {
        scope.cancel()
    }
}
