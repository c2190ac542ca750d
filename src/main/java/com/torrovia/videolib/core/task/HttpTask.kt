/*
 * Runs added blocks on IO coroutines, at most maxTask at once, until cancelAll.
 */
package com.torrovia.videolib.core.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * 解析用的http任务：最多maxTask个同时进行，cancelAll后全部停止
 */
class HttpTask(val maxTask: Int) {
    /**
     * SupervisorJob keeps one failing task from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val semaphore = Semaphore(maxTask)

    fun addTask(block: suspend () -> Unit) {
        scope.launch {
            semaphore.withPermit { block() }
        }
    }

    fun cancelAll() {
        // The scope is not recreated; blocks added later are launched into a cancelled scope.
        scope.cancel()
    }
}
