/*
 * Exercises the player model's subtitle handling in Robolectric. A downloaded video's chosen .srt
 * file is attached to the current media item when the model opens. An imported VTT file then
 * replaces it and is recorded as the selection. Deleting that file detaches it and clears both the
 * selection and the imported list.
 */
package com.torrovia.videolib.player

import android.net.Uri
import androidx.media3.common.MimeTypes
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerSubsTest {
    private var model: PlayerModel? = null
    /**
     * Runs after every test, even a failed one; model is still null if the test failed before
     * opening it, so the safe call skips finish.
     */
    @After fun close() { model?.finish() }

    @Test fun selectedSubtitleIsAttachedSwitchedImportedAndCleared() {
        val vs = downloadedVideos(1).single()
        val srt = vs.thisDir.resolve("a.srt").apply { writeText("1\n00:00:00,000 --> 00:00:01,000\nhello\n") }
        vs.selectedSubs = srt
        PlayerState.playVideoState(vs)
        val m = openModel(hostActivity()).also { model = it }
        // Reads the list from the player's current item on every call, so each assertion sees the
        // state left by the call before it.
        fun subs() = m.player.currentMediaItem!!.localConfiguration!!.subtitleConfigurations
        assertEquals(Uri.fromFile(srt), subs().single().uri)
        assertEquals(MimeTypes.APPLICATION_SUBRIP, subs().single().mimeType)

        // import a GBK file: copied into import_subs as UTF-8 and listed
        val gbk = vs.thisDir.resolve("b.vtt").apply { writeBytes("WEBVTT\n\n00:00.000 --> 00:01.000\n你好，世界，字幕文件\n".toByteArray(charset("GBK"))) }
        val imported = m.copySubtitleToApp(Uri.fromFile(gbk))!!
        assertEquals(vs.thisDir.resolve("import_subs"), imported.parentFile)
        assertTrue(imported.readText().contains("你好"))
        assertEquals(listOf(imported), vs.importSubs.value)

        // Switching to the imported file changes the attached MIME type from SubRip to WebVTT and
        // writes its path into selected_file.txt.
        m.setCurrentSubs(imported)
        assertEquals(MimeTypes.TEXT_VTT, subs().single().mimeType)
        assertEquals(imported.absolutePath, vs.thisDir.resolve("import_subs/selected_file.txt").readText())
        // Clearing the selection in memory and reloading shows that the choice comes back from the
        // selected_file.txt record.
        vs.selectedSubs = null
        vs.loadImportSubs()
        assertEquals(imported, vs.selectedSubs)

        m.delSubsFile(imported)
        assertTrue(subs().isEmpty())
        assertNull(vs.selectedSubs)
        assertTrue(vs.importSubs.value.isEmpty())
    }
}
