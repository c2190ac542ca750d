/*
 * Checks that copying one subtitle file twice into the common subtitle list keeps two distinct
 * files with the same content, and that deleting one removes the file, so a fresh initSubs lists
 * only the other.
 */
package com.torrovia.videolib.data.repository

import com.torrovia.video.MyApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubsRepositoryTest {
    @Test fun copyKeepsBothSameNamedFilesAndDeleteRemovesTheFile() {
        // A one-cue SRT in the cache dir serves as the source.
        val own = MyApp.applicationContext().cacheDir.resolve("a.srt").apply { writeText("1\n00:00:01,000 --> 00:00:02,000\nhi\n") }
        SubsRepository.copyToCommonSubs(own)
        SubsRepository.copyToCommonSubs(own)
        val copies = SubsRepository.subsList.value
        // Two distinct files, so the second copy did not overwrite the first.
        assertEquals(2, copies.toSet().size)
        copies.forEach { assertEquals(own.readText(), it.readText()) }

        SubsRepository.deleteSubs(copies[0])
        assertFalse(copies[0].exists())
        // A fresh load reads the folder back.
        SubsRepository.initSubs()
        assertEquals(listOf(copies[1]), SubsRepository.subsList.value)
    }
}
