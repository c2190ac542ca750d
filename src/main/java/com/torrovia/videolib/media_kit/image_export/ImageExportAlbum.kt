/*
 * Exports one cached image into a shared album through VideoExportAlbumKit.export with
 * ExportFileType.Image, returning the new Uri or null. The two entry points differ only in where
 * the source file and name come from: an ImageItem gives localCacheFile and defaultName, and an
 * ImageState gives imageFile and nameState.
 */
package com.torrovia.videolib.media_kit.image_export

import android.net.Uri
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.data.repository.ImageState
import com.torrovia.videolib.media_kit.video_export.ExportFileType
import com.torrovia.videolib.media_kit.video_export.VideoExportAlbumKit

/**
 * 图片导出到公共目录
 * */
object ImageExportAlbum {

    //导出单个图片
    fun exportImageItem( imageItem: ImageItem, progress: ((current: Long, total: Long) -> Unit)? = null): Uri?{
        // A null localCacheFile returns null before the export kit is called, but a non-null file
        // is not checked for existence here.
        val sourceFile = imageItem.localCacheFile?:return null
        return VideoExportAlbumKit.export(
            type= ExportFileType.Image,
            inputFile=sourceFile,
            destFolderName=imageItem.defaultName,
            progressCallback=progress
        )
    }
    //导出单个图片
    fun exportImageState( imageState: ImageState, progress: ((current: Long, total: Long) -> Unit)? = null): Uri?{
        val sourceFile = imageState.imageFile
        // A missing file returns null before anything is written.
        if(!sourceFile.exists()) return null
        return VideoExportAlbumKit.export(
            type= ExportFileType.Image,
            inputFile=sourceFile,
            destFolderName=imageState.nameState,
            progressCallback=progress
        )
    }

}
