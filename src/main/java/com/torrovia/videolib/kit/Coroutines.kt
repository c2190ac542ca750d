/*
 * Coroutine helpers for the library: fire-and-forget jobs on one process-wide scope, dispatcher
 * switches, and thread and cancellation checks.
 */
package com.torrovia.videolib.kit

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext

/**
 * SupervisorJob keeps one failed job from cancelling the scope or its siblings; nothing here
 * cancels the scope, so jobs outlive any screen that started them.
 */
private val kitScope = CoroutineScope(SupervisorJob())

suspend fun <T> withMain(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.Main, block)

suspend fun <T> withIo(block: suspend CoroutineScope.() -> T): T = withContext(Dispatchers.IO, block)

fun ioLaunch(block: suspend CoroutineScope.() -> Unit): Job = kitScope.launch(Dispatchers.IO, block = block)

fun defaultLaunch(block: suspend CoroutineScope.() -> Unit): Job = kitScope.launch(Dispatchers.Default, block = block)

/**
 * Throws CancellationException when the calling coroutine has been cancelled.
 */
suspend fun ensureScopeActive() = coroutineContext.ensureActive()

fun sureMainThread() {
    check(Looper.myLooper() == Looper.getMainLooper()) { "not on the main thread" }
}
