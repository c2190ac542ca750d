/*
 * Tests VideoExportAlbumKit against FakeMediaStore, a content provider registered under
 * MediaStore's authority. FakeMediaStore keeps each inserted row's values in a map and backs each
 * row with a file in the cache folder named after the row id. The first test exports a 100
 * 000-byte file as a video and checks the returned URI, the progress reports, the copied bytes and
 * the row's display name, relative path and pending flag. The second test checks that an audio
 * export of a downloaded video with no file on disk leaves the state not converting.
 */
package com.torrovia.videolib.media_kit.video_export

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.data.room.DownloadEntity
import com.torrovia.videolib.media_kit.AudioPick
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The system's media store: each inserted row is a file, its values kept for the test. */
class FakeMediaStore : ContentProvider() {
    val rows = mutableMapOf<Uri, ContentValues>()
    private val dir by lazy { context!!.cacheDir.resolve("media").apply { mkdirs() } }
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, rows.size + 1L).also { rows[it] = ContentValues(values) }
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        // Merges the new values into the stored row; the reported count is 1 in every case.
        rows[uri]?.putAll(values); return 1
    }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = if (rows.remove(uri) != null) 1 else 0
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun getType(uri: Uri) = null
}

@RunWith(RobolectricTestRunner::class)
class VideoExportAlbumKitTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun videoGoesToMoviesWithProgress() {
        // Registered under MediaStore.AUTHORITY so that the export's resolver calls reach the
        // fake.
        val store = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)
        // Byte i holds i.toByte(), a repeating pattern, so the byte comparison below catches
        // shifted or truncated copies.
        val file = tmp.newFile("v.mp4").apply { writeBytes(ByteArray(100_000) { it.toByte() }) }
        val progress = mutableListOf<Pair<Long, Long>>()
        val uri = VideoExportAlbumKit.export(ExportFileType.Video, file, "My clip") { done, total -> progress += done to total }
        assertNotNull(uri)
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.authority, uri!!.authority)
        // The final progress report is (total, total), 100 000 of 100 000 bytes.
        assertEquals(100_000L to 100_000L, progress.last())
        val back = DownloadEngine.appContext.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        assertArrayEquals(file.readBytes(), back)
        val row = store.rows[uri]!!
        assertEquals("My clip.mp4", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("Movies", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // IS_PENDING 0 shows that the export cleared the pending flag after writing.
        assertEquals(0, row.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
    }

    @Test fun audioExportOfAVideoWithoutItsFileLeavesItNotConverting() {
        // The saved name "gone" has no file behind it, so there is nothing to export.
        val vs = VideoState(DownloadEntity(0, url = "http://127.0.0.1/v.mp4", saveName = "gone", createTime = 1L,
            folderId = 0, fileSize = 0, durationSec = 2, videoType = "mp4", fromUrl = ""))
        AudioPick.pickAudioAndExport(vs)
        assertFalse(vs.isConverting)
    }
}
