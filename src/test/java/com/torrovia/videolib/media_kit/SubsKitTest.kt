/*
 * Writes one SRT text three ways: as GBK, as UTF-8 with a byte-order mark and as plain UTF-8.
 * SubsKit.convertToUtf8 must leave all three byte-identical to plain UTF-8 without a BOM. The test
 * also checks file comparison, the file name taken from a file Uri and subtitle detection by
 * sample MIME type.
 */
package com.torrovia.videolib.media_kit

import android.net.Uri
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubsKitTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun importedSubtitlesBecomePlainUtf8() {
        val text = "1\n00:00:00,000 --> 00:00:01,000\n你好，世界，这是字幕文件\n"
        val gbk = tmp.newFile("a.srt").apply { writeBytes(text.toByteArray(charset("GBK"))) }
        // EF BB BF is the UTF-8 byte-order mark, which must be gone after conversion.
        val bom = tmp.newFile("b.srt").apply { writeBytes(byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte()) + text.toByteArray()) }
        val plain = tmp.newFile("c.srt").apply { writeText(text) }
        listOf(gbk, bom, plain).forEach { SubsKit.convertToUtf8(it) }
        listOf(gbk, bom, plain).forEach { assertArrayEquals(text.toByteArray(), it.readBytes()) }
        // Once both files are UTF-8 they compare equal, although the GBK file started out with
        // different bytes.
        assertTrue(SubsKit.isSubtitleFileEqual(gbk, plain))
        assertEquals("c.srt", SubsKit.getFileName(Uri.fromFile(plain)))
        // SubRip counts as subtitles and AAC audio does not.
        assertTrue(SubsKit.isSubs(Format.Builder().setSampleMimeType(MimeTypes.APPLICATION_SUBRIP).build()))
        assertFalse(SubsKit.isSubs(Format.Builder().setSampleMimeType(MimeTypes.AUDIO_AAC).build()))
    }
}
