/*
 * Counts permits under a lock and hands them to queued CompletableDeferreds strictly in arrival
 * order through grant, while inPool tracks waiting and pooled tasks for the idle checks. A caller
 * runs acquire, then inOne when it enters the pool, then outOne and release when it is done.
 */
package com.torrovia.videolib.core.task

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * 下载信号量：最多maxTask个信号，一次可申请多个(独占任务申请全部)。
 * 等待者按先来先得排队，排在前面的多信号申请不会被后来的单信号申请插队。
 * inOne/outOne 统计下载池中的任务数；在acquire中等待(或已分到信号还没inOne)的任务也算在池中，
 * 这样暂停全部时，等待中的任务醒来并停止之前，waitAllTasksComplete不会返回。
 */
class MySemaphore(val maxTask: Int) {
    private val lock = Any()
    private var available = maxTask
    private val waiters = ArrayDeque<Pair<Int, CompletableDeferred<Unit>>>()
    // (等待中的, 池中的)：一起更新，读到的总是同一时刻的两个数
    private val inPool = MutableStateFlow(0 to 0)

    /**
     * 申请n个信号；可被取消，取消时不占有信号
     */
    suspend fun acquire(n: Int) {
        // Requests above maxTask are capped, so acquire(5) with maxTask 3 takes all three permits.
        val need = n.coerceAtMost(maxTask)
        val deferred = CompletableDeferred<Unit>()
        inPool.update { (w, p) -> w + 1 to p }
        synchronized(lock) {
            // The fast path needs an empty queue, so a newcomer never passes an earlier waiter.
            if (waiters.isEmpty() && available >= need) {
                available -= need
                return
            }
            waiters.addLast(need to deferred)
        }
        try {
            deferred.await()
        } catch (e: CancellationException) {
            synchronized(lock) {
                // 已经分到信号才被取消的，交还信号
                if (!waiters.removeAll { it.second === deferred }) {
                    available += need
                }
                grant()
            }
            inPool.update { (w, p) -> w - 1 to p }
            throw e
        }
    }

    fun release(n: Int) {
        synchronized(lock) {
            available = (available + n.coerceAtMost(maxTask)).coerceAtMost(maxTask)
            grant()
        }
    }

    private fun grant() {
        // Stops at the first waiter that cannot be served: with 1 permit free and waiters needing
        // 3 then 1, both keep waiting.
        while (waiters.isNotEmpty() && available >= waiters.first().first) {
            val (need, deferred) = waiters.removeFirst()
            available -= need
            deferred.complete(Unit)
        }
    }

    fun inOne() = inPool.update { (w, p) -> w - 1 to p + 1 }

    fun outOne() = inPool.update { (w, p) -> w to p - 1 }

    fun areAllTasksCompleted(): Boolean = inPool.value.let { (w, p) -> w <= 0 && p <= 0 }

    /**
     * 等待下载池中的任务全部结束
     */
    suspend fun waitAllTasksComplete() {
        inPool.first { (w, p) -> w <= 0 && p <= 0 }
    }
}
