/*
 * Keeps the per-item UI flags (selection, export and conversion progress, viewed) as Compose state
 * on top of a DownloadEntity, for subclasses such as audio items. isView is read only once from
 * the entity's integer flag, where 1 means viewed.
 */
package com.torrovia.videolib.data.repository

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.data.room.DownloadEntity
import com.torrovia.videolib.kit.UriKit

//用于表示下载任务的状态
open class DownloadState(
    open val downloadEntity: DownloadEntity
){
    /**
     * 当前复选框是否勾选
     */
    var isChecked by mutableStateOf(false)

    //导出进度
    var exportingProgress by mutableFloatStateOf(0f)

    //当前是否在转换中
    var isConverting by mutableStateOf(false)

    //转换进度
    var convertingProgress by mutableFloatStateOf(0f)

    //当前是否在导出当中
    var isExporting by mutableStateOf(false)

    var isView by mutableStateOf(downloadEntity.isView == 1)

    //判断当前外部文件路径是否已无法访问
    fun isMissFile(): Boolean {
        // A null locationUri marks a file stored inside the app, which is never reported missing;
        // only external URIs are checked for readability.
        downloadEntity.locationUri ?: run { // 应用内置文件
            return false
        }
        val uri = Uri.parse(downloadEntity.locationUri!!)
        if (UriKit.canReadUri(uri)) {
            // 当前Uri可以被读取，说明存在
            return false
        }
        return true
    }
}
