/*
 * Blocks until the app scope's newest child job ends, idling the Robolectric main looper between
 * checks, and fails if 20 seconds pass with it still active.
 */
package com.torrovia.videolib.core

import android.os.Looper
import kotlinx.coroutines.job
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf

/**
 * MyApp's start-up loads run on DownloadEngine.appScope (their last steps on the main thread): a test that sets up
 * folders and videos lets them finish first. Only this test's own loads (the last child): an earlier test's main
 * looper was reset under its loads.
 */
fun awaitStartUpLoads() {
    // With no child jobs there is nothing to wait for, so it returns without asserting.
    val loads = DownloadEngine.appScope.coroutineContext.job.children.lastOrNull() ?: return
    val end = System.currentTimeMillis() + 20_000
    while (loads.isActive && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertFalse("start-up loads still running", loads.isActive)
}
