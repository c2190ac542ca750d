/*
 * Exports an ImageState either to the album or to a folder the user picked. The Uri overload
 * chooses by null: a null Uri goes to ImageExportAlbum and any other Uri goes to ImageExportDir,
 * both with a no-op progress callback. The DocumentFile overload writes into an already resolved
 * directory and copies the bytes through VideoExportDirKit.copy.
 */
package com.torrovia.videolib.media_kit.image_export

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.data.repository.ImageState
import com.torrovia.videolib.getRR
import com.torrovia.videolib.media_kit.video_export.VideoExportDirKit

object ImageExportAll {

    //所有图片导出
    fun imageExportAll( imageState: ImageState, uri: Uri?): Uri?{
        // A null Uri here means no target folder, so the image goes to the shared album.
        return if (uri==null) {
            ImageExportAlbum.exportImageState(imageState) { _, _ ->  }
        }else {
            ImageExportDir.exportImageState(imageState,uri){ _, _ ->  }
        }
    }

    //所有图片导出
    fun imageExportAll( imageState: ImageState, docDir: DocumentFile, progress: ((current: Long, total: Long) -> Unit)? = null): Uri?{
        val sourceFile = imageState.imageFile
        if(!sourceFile.exists())return null

        try {
            // The document is created with trimMimeType and outputFileName, and a null from
            // createFile or openOutputStream ends the call with null.
            val destDocFile = docDir.createFile(imageState.trimMimeType,imageState.outputFileName)?:return null
            val outputStream = DownloadEngine.appContext.contentResolver.openOutputStream(destDocFile.uri)?:return null
            outputStream.use { destOut->
                VideoExportDirKit.copy(input=sourceFile,output=destOut, progressCallback=progress)
            }
            return destDocFile.uri
        }catch (e:Exception){
            // Any exception is printed and logged with the source path, and the call then returns
            // null.
            e.printStackTrace()
            getRR().e("导出失败:"+sourceFile.absolutePath)
        }
        return null
    }

}
