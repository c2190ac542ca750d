/*
 * Uri helpers for display names, existence checks and persistent read/write grants.
 */
package com.torrovia.videolib.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.documentfile.provider.DocumentFile

fun Uri.showName(context: Context):String{
    try{
        val file = DocumentFile.fromTreeUri(context, this)
        // The DISPLAY_NAME query below is reached only when fromTreeUri throws; a null name
        // returns the Uri string instead.
        return file?.name ?: this.toString()
    }catch (e:Exception){
        e.printStackTrace()
    }
    return  this.getFileName(context) ?: this.toString()
}

fun Uri.existDocument(context: Context):Boolean{
    return try {
        // Exists means the query returned a cursor with at least one row; a null cursor or any
        // exception gives false.
        context.contentResolver.query(this, null, null, null, null)?.use { cursor ->
            cursor.count > 0
        } ?: false
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

fun Uri.isDocumentTreeUriValid(context: Context):Boolean{
    try{
        val file = DocumentFile.fromTreeUri(context, this)
        return file?.exists() ?: false
    }catch (e:Exception){
    }
    return  false
}

private fun Uri.getFileName(context: Context): String? {
    var result: String? = null
    // Reads DISPLAY_NAME from the first row; with no row or a null cursor the result stays null.
    context.contentResolver.query(this, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            val index = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
            result = cursor.getString(index)
        }
    }
    return result
}

fun Uri.takePersistableUriPermission(context: Context) {
    // Keeps read and write access to this Uri across restarts.
    context.contentResolver.takePersistableUriPermission(
        this,
        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    )
}
