/*
 * Downloads a subtitle file into a common_subs folder under the app's data directory and
 * re-encodes it to UTF-8 before returning it.
 */
package com.torrovia.videolib.core.common

import com.torrovia.video.MyApp
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.media_kit.SubsKit
import java.io.File

object CommonSubsDownloader {
    /**
     * @param url 字幕文件的URL
     * @param fileName 字幕文件名（包含扩展名）
     * @return 下载并处理后的字幕文件，如果下载失败则返回null
     */
    suspend fun downloadSubs(url: String, fileName: String): File? {
        val subsUrl = OkUrl(url)
        // 创建目录保存字幕
        val cacheDir = MyApp.applicationContext().dataDir.resolve("common_subs")
        cacheDir.mkdirs()
        
        // 创建目标文件
        val subsFile = FileKit.generateUniqueFile(cacheDir, fileName)
        
        // 下载字幕文件
        val success = HttpGetSuspend.downloadAll(subsUrl, subsFile.absolutePath)
        
        if (success) {
            // 转换编码为UTF-8
            SubsKit.convertToUtf8(subsFile)
            return subsFile
        } else {
            // Nothing here deletes subsFile after a failed download.
            return null
        }
    }
}
