/*
 * Registers FakeDocumentsTree under the authority test.docs and exports into a tree Uri rooted
 * there. For VideoExportDirKit.export it checks the created document's id and MIME type, its bytes
 * and the final progress. For VideoExportAll it checks the file names given to downloaded videos.
 */
package com.torrovia.videolib.media_kit.video_export

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.player.downloadedVideos
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A folder the user picked through the system picker (SAF tree): documents are files in [dir]. */
class FakeDocumentsTree : ContentProvider() {
    /**
     * The picked folder, where a document's id is its file name.
     */
    val dir by lazy { context!!.cacheDir.resolve("picked").apply { mkdirs() } }
    /**
     * The MIME type requested for each created document, keyed by display name.
     */
    val mimeTypes = mutableMapOf<String, String>()
    override fun onCreate() = true
    /**
     * Only the create-document request that DocumentsContract.createDocument sends is answered; it
     * carries the parent Uri, name and MIME type in the extras, and any other method gets null.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "android:createDocument") return null
        val name = extras!!.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME)!!
        mimeTypes[name] = extras.getString(DocumentsContract.Document.COLUMN_MIME_TYPE)!!
        @Suppress("DEPRECATION")
        val parent = extras.getParcelable<Uri>(DocumentsContract.EXTRA_URI)!!
        // The new document's id is the display name itself, with no numbering, so a second create
        // with the same name yields the same Uri.
        return Bundle().apply { putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, name)) }
    }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
    override fun getType(uri: Uri) = null
}

@RunWith(RobolectricTestRunner::class)
class VideoExportDirKitTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun videoGoesIntoThePickedFolder() {
        val tree = Robolectric.setupContentProvider(FakeDocumentsTree::class.java, "test.docs")
        // A tree Uri with the root document "root", as the system picker hands back.
        val treeUri = DocumentsContract.buildTreeDocumentUri("test.docs", "root")
        // 70,000 bytes in a repeating 0 to 6 pattern, so a shifted or partial copy fails the byte
        // comparison.
        val file = tmp.newFile("index.mp4").apply { writeBytes(ByteArray(70_000) { (it % 7).toByte() }) }
        var last = 0L to 0L
        val uri = VideoExportDirKit.export(DownloadEngine.appContext, file, "My clip.mp4", treeUri) { done, total -> last = done to total }
        // The given name already ends in .mp4 and is used unchanged as the document id.
        assertEquals("My clip.mp4", DocumentsContract.getDocumentId(uri))
        assertEquals("video/mp4", tree.mimeTypes["My clip.mp4"])
        assertEquals(70_000L to 70_000L, last)
        assertArrayEquals(file.readBytes(), tree.dir.resolve("My clip.mp4").readBytes())
    }

    // A video is exported under its name, given the file's extension unless the name has one.
    @Test fun videoExportAllAddsTheExtensionOnlyWhenMissing() {
        val tree = Robolectric.setupContentProvider(FakeDocumentsTree::class.java, "test.docs")
        val treeUri = DocumentsContract.buildTreeDocumentUri("test.docs", "root")
        // Two completed downloads with mp4 files in place; their names are overwritten below.
        val (clip, show) = downloadedVideos(2)
        clip.nameState = "clip.mp4"
        show.nameState = "Show ep 1"
        // The second export appends .mp4 because "Show ep 1" has no extension.
        runBlocking { VideoExportAll.videoExportAll(clip, treeUri); VideoExportAll.videoExportAll(show, treeUri) }
        // Exactly these two files exist, so "clip.mp4" did not get a second extension.
        assertEquals(setOf("clip.mp4", "Show ep 1.mp4"), tree.dir.list()!!.toSet())
    }
}
