/*
 * Sends one audio download to one of two downloaders, chosen by the item's audio type. Both write
 * into a per-download folder under the engine's download folder. M3u8 audio goes through
 * M3u8Downloader, which also gets the parsed playlist, the retry flag and the previous HTTP code.
 * Every other type goes to MultiThreadDownloader as a single file. Progress is reported through
 * the tick callback, and the Boolean result is the success flag.
 */
package com.torrovia.videolib.core.audio

import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.MediaType
import com.torrovia.videolib.core.common.MultiThreadDownloader
import com.torrovia.videolib.core.m3u8.M3u8Downloader
import com.torrovia.videolib.core.task.DownloadProgress
import com.torrovia.videolib.entity.StopFlag
import com.torrovia.videolib.kit.FileKit

import java.io.File

// 音频下载调度：非 m3u8 走 MultiThreadDownloader；m3u8 走 M3u8Downloader
object AudioDownloader {

    /** 下载单个音频，返回是否下载成功 */
    suspend fun downloadAudio(audioItem: AudioItem,
                              downloadId: Long,
                              stopFlag: StopFlag,
                              isRetry: Boolean,
                              preHttpCode: Int,
                              tick: suspend (DownloadProgress) -> Unit): Boolean {
        // The folder is named by the decimal download id, so id 42 gives downloadFolder/42.
        val folder = DownloadEngine.downloadFolder.resolve(downloadId.toString())
        FileKit.mkdirsIfNotExist(folder)
        if (audioItem.audioType == AudioType.AudioM3u8){
            return downloadM3u8(audioItem,folder,stopFlag,tick,isRetry,preHttpCode)
        }else{
            // The file name is the id followed by the type's suffix, e.g. "42" plus suffixName().
            // isRetry and preHttpCode are not used on this path.
            return MultiThreadDownloader.download(
                audioItem.okUrl,
                folder,
                downloadId.toString()+audioItem.audioType.suffixName(),
                stopFlag,
                MediaType.AUDIO,
                tick
            )
        }
    }

    //audio_type为m3u8的
    private suspend fun downloadM3u8(audioItem: AudioItem,
                                     dir: File,
                                     stopFlag: StopFlag,
                                     tick: suspend (DownloadProgress) -> Unit,
                                     isRetry: Boolean,
                                     preHttpCode: Int): Boolean {
        // A null playlist (never fetched, or parsing failed) ends the download as failed before
        // any request is made.
        val realM3u8 = audioItem.m3u8?: return false
        return M3u8Downloader.download(realM3u8, audioItem.okUrl, dir, stopFlag, tick, MediaType.AUDIO, isRetry, preHttpCode)
    }
}
