/*
 * Exercises MySemaphore with coroutines started UNDISPATCHED on the runBlocking thread, so each
 * runs until it suspends in acquire; permits are then freed step by step to see who wakes. It also
 * covers a waiter cancelled in line and the inOne/outOne count that waitAllTasksComplete waits on.
 */
package com.torrovia.videolib.core.task

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MySemaphoreTest {

    // Two parallel tasks at most; an Exclusive task (all permits) queued first is not overtaken by a later Normal one.
    @Test fun limitAndExclusiveOrder() = runBlocking {
        val sem = MySemaphore(2)
        val order = mutableListOf<String>()
        // Both permits of 2 are taken, so every later acquire must wait.
        sem.acquire(1); sem.acquire(1)
        val exclusive = launch(start = CoroutineStart.UNDISPATCHED) { sem.acquire(2); order += "exclusive" }
        val normal = launch(start = CoroutineStart.UNDISPATCHED) { sem.acquire(1); order += "normal" }
        // yield lets any woken coroutine run on the single runBlocking thread before the check.
        yield()
        assertTrue(order.isEmpty())
        sem.release(1)
        yield()
        assertTrue("one free permit is not enough for the exclusive task, and the normal one waits behind it", order.isEmpty())
        sem.release(1)
        exclusive.join()
        assertEquals(listOf("exclusive"), order)
        sem.release(2)
        normal.join()
        assertEquals(listOf("exclusive", "normal"), order)
    }

    // A task cancelled while waiting holds no permit and leaves the pool; one still waiting (paused, say) keeps
    // waitAllTasksComplete waiting until it has had its turn.
    @Test fun cancelWhileWaitingAndWaitAll() = runBlocking {
        val sem = MySemaphore(1)
        // The holder is counted with inOne and uncounted with outOne, paired with its acquire and
        // release.
        sem.acquire(1); sem.inOne()
        val cancelled = launch(start = CoroutineStart.UNDISPATCHED) { sem.acquire(1) }
        val next = launch(start = CoroutineStart.UNDISPATCHED) { sem.acquire(1); sem.inOne(); sem.release(1); sem.outOne() }
        cancelled.cancel()
        val done = async { sem.waitAllTasksComplete(); true }
        sem.release(1); sem.outOne()
        // next has not run yet on this thread, so not all tasks count as completed.
        assertFalse(sem.areAllTasksCompleted())
        next.join()
        assertTrue(withTimeout(1000) { done.await() })
    }
}
