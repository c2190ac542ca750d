/*
 * Copies a local image into a folder the user picked through the Storage Access Framework, given
 * as a tree Uri. Both public methods check and resolve a source File and a display name, then hand
 * off to exportFile. exportFile wraps the tree Uri in a DocumentFile and creates a child document
 * with the given MIME type. It opens an output stream through the app context's content resolver
 * and copies the bytes with VideoExportDirKit.copy. The result is the new document's Uri, or null
 * when the source is absent, a step returns null or an exception is thrown.
 */
package com.torrovia.videolib.media_kit.image_export

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.data.repository.ImageState
import com.torrovia.videolib.getRR
import com.torrovia.videolib.media_kit.video_export.VideoExportDirKit
import java.io.File

/**
 * 图片导出
 * */
object ImageExportDir {

    //导出单个图片到目录
    fun exportImageItem( imageItem: ImageItem, uri: Uri, progress: ((current: Long, total: Long) -> Unit)? = null): Uri?{
        // Only a null localCacheFile is rejected here, and whether the file exists is not checked.
        val sourceFile = imageItem.localCacheFile?:return null
        return exportFile(
            sourceFile=sourceFile,
            outFileName=imageItem.defaultName,
            destFolderUri=uri,
            mimeType=imageItem.trimMimeType,
            progressCallback=progress
        )
    }

    fun exportImageState( imageState: ImageState, uri: Uri, progress: ((current: Long, total: Long) -> Unit)? = null): Uri?{
        val sourceFile = imageState.imageFile
        // A missing imageFile returns null before any document is created in the target folder.
        if(!sourceFile.exists())return null
        return exportFile(
            sourceFile=sourceFile,
            outFileName=imageState.nameState,
            destFolderUri=uri,
            mimeType=imageState.trimMimeType,
            progressCallback=progress
        )
    }

    //导出文件,注意：outFileName不需要加后缀名
    private fun exportFile(sourceFile: File, outFileName: String, destFolderUri: Uri,mimeType:String="image/*", progressCallback: ((current: Long, total: Long) -> Unit)? = null): Uri?{
        val context = DownloadEngine.appContext
        try {
            // destFolderUri must be a document tree Uri, because fromTreeUri treats it as the
            // parent directory that the new file goes into.
            val docDir = DocumentFile.fromTreeUri(context, destFolderUri)?:return null
            // The document provider picks the file extension from mimeType, so outFileName has
            // none, and the provider may change the name when it clashes with an existing file.
            val destDocFile = docDir.createFile(mimeType, outFileName)?:return null
            val outputStream = context.contentResolver.openOutputStream(destDocFile.uri)?:return null
            // use closes the output stream after copy, even when copy throws, so the data is
            // flushed before the Uri is returned.
            outputStream.use { destOut->
                VideoExportDirKit.copy(input=sourceFile,output=destOut, progressCallback=progressCallback)
            }
            return destDocFile.uri
        }catch (e:Exception){
            e.printStackTrace()
            // Failures are printed and logged with the source path, and the method returns null.
            getRR().e("图片导出失败:"+sourceFile.absolutePath)
        }
        return null
    }

}
