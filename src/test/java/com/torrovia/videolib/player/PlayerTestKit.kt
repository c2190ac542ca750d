/*
 * Shared helpers for player tests: one builds a small test video through an external ffmpeg
 * process, and the other turns Robolectric's main looper in short steps until a condition holds or
 * a real-time timeout fails the test.
 */
package com.torrovia.videolib.player

import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** A 2-second 64x48 mp4 with sound, made by ffmpeg. */
fun makeMp4(file: File): File {
    val rc = ProcessBuilder(
        "ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=64x48:rate=10",
        "-f", "lavfi", "-i", "sine=duration=2", "-shortest", "-c:v", "libx264", "-c:a", "aac", file.path
    ).redirectErrorStream(true).start().waitFor()
    // A non-zero exit code fails the test before the file is used.
    assertEquals(0, rc)
    return file
}

/** Runs the main looper (and lets the player's threads work) until [cond] holds. */
fun idleUntil(what: String, timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Each pass moves the looper's clock 20 ms and then sleeps 10 ms of real time, so
        // background threads can post their work between checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (cond()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}
