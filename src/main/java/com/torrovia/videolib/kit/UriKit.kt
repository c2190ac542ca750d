/*
 * Checks and measures the data behind uris. File uris and uris without a scheme are treated as
 * local paths; all others go through a ContentResolver. Errors become false or -1 instead of
 * exceptions.
 */
package com.torrovia.videolib.kit

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.torrovia.video.MyApp
import java.io.File

object UriKit {

    /**
     * True when the uri can be opened for reading now (file or content uri).
     */
    fun canReadUri(uri: Uri): Boolean {
        // A null scheme is handled as a bare path such as /sdcard/a.mp4.
        if (uri.scheme == ContentResolver.SCHEME_FILE || uri.scheme == null) {
            val path = uri.path ?: return false
            return File(path).let { it.isFile && it.canRead() }
        }
        return try {
            // Actually opening a stream is the test for a content uri; the stream is closed at
            // once, and a null stream counts as unreadable.
            MyApp.applicationContext().contentResolver.openInputStream(uri)?.use { true } ?: false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * True while the app still holds a persisted read grant on [uri] (a tree picked by the user).
     */
    fun hasPersistableUriPermission(uri: Uri): Boolean {
        return MyApp.applicationContext().contentResolver.persistedUriPermissions.any {
            // Matches by exact uri equality, so a document uri inside a granted tree does not
            // match the tree's grant.
            it.uri == uri && it.isReadPermission
        }
    }

    /**
     * Size in bytes, or -1 when unknown.
     */
    fun getFileSize(context: Context, uri: Uri): Long {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path?.let { File(it) }?.takeIf { it.exists() }?.length() ?: -1
        }
        return try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.SIZE)
                // Providers may omit the size column or store null in it; both cases give -1.
                if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) cursor.getLong(index) else -1L
            } ?: -1L
        } catch (e: Exception) {
            -1L
        }
    }
}
