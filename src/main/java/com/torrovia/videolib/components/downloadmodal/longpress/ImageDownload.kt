/*
 * Downloads an image found on a page. It makes sure a local cache copy exists, saves the image to
 * the chosen location, records it in the download list, and reports the outcome by toast. The
 * cache copy is stored on the ImageItem, so later saves reuse it. The short overload reuses the
 * last image folder, location and Uri, and downloadImageItem is an alias for that overload.
 */
package com.torrovia.videolib.components.downloadmodal.longpress

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.ext.md5
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.image_export.ImageExportAlbum
import com.torrovia.videolib.media_kit.image_export.ImageExportDir
import com.torrovia.videolib.pref.OptionsGet

//图片宽x高的小标签
@Composable
fun PartImageWidthHeightSmall(width: Long, height: Long, modifier: Modifier) {
    // A width or height of 0 or less draws nothing.
    if (width <= 0 || height <= 0) return
    Text(
        "${width}x$height",
        modifier.padding(2.dp).clip(RoundedCornerShape(2.dp)).background(Color.Black.copy(alpha = 0.5f)).padding(horizontal = 2.dp),
        color = Color.White,
        fontSize = 10.sp
    )
}

//按上次使用的位置直接下载图片
suspend fun imageDownloadTask(imageItem: ImageItem) {
    imageDownloadTask(
        imageItem, imageItem.defaultName, OptionsGet.getLastDownloadImageFolder(),
        OptionsGet.lastUseLocationImage, OptionsGet.lastUseUriImage
    )
}

suspend fun downloadImageItem(imageItem: ImageItem) = imageDownloadTask(imageItem)

/**
 * 下载图片：先确保有本地缓存，再按位置保存(App 内复制到图片目录，外部文件夹或相册导出)，最后记入已下载
 */
suspend fun imageDownloadTask(imageItem: ImageItem, name: String, folder: FolderState, location: DownloadLocation, uri: Uri?) {
    // The cache file is named by the md5 of the image URL, under web_images in the cache folder.
    // An existing file is reused without a request, and a failed download yields null.
    val cacheFile = imageItem.localCacheFile ?: run {
        val dir = DownloadEngine.cacheDelOnStart.resolve("web_images")
        FileKit.mkdirsIfNotExist(dir)
        val file = dir.resolve(imageItem.okUrl.url.md5())
        if (!file.exists() && !HttpGetSuspend.downloadAllUseTmp(imageItem.okUrl, file.absolutePath)) null
        else file.also { withMain { imageItem.localCacheFile = it } }
    }
    // Only outside-folder and album locations export here; InApp needs no export and gets null.
    val savedUri = when {
        cacheFile == null -> null
        location == DownloadLocation.OutFolder && uri != null -> ImageExportDir.exportImageItem(imageItem, uri)
        location == DownloadLocation.PhotoAlbum -> ImageExportAlbum.exportImageItem(imageItem)
        else -> null
    }
    // OutFolder without a Uri is treated as InApp, so the image lands in the app folder instead of
    // failing.
    val inApp = location == DownloadLocation.InApp || (location == DownloadLocation.OutFolder && uri == null)
    // A save fails when there is no cache file, or when a real export returns no Uri. InApp never
    // fails on savedUri because it never gets one.
    if (cacheFile == null || (!inApp && savedUri == null)) {
        RR.e("图片下载失败:${imageItem.okUrl.url}")
        withMain { SysKit.toast(LangState.getString(R.string.image_download_failed)) }
        return
    }
    // The record is stored before the copy because the copy target comes from the returned state.
    // An export keeps its own location and Uri.
    val imageState = VideoRepository.addNewDownloadImage(imageItem, name, folder, if (inApp) DownloadLocation.InApp else location, savedUri)
    if (inApp) {
        FileKit.mkdirsIfNotExist(imageState.thisDir)
        // Overwrite is on, so any file already at the target is replaced.
        cacheFile.copyTo(imageState.imageFile, true)
    }
    withMain { SysKit.toast(LangState.getString(R.string.image_download_success)) }
}
