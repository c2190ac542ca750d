/*
 * Collects audio items found from URLs into a Compose snapshot list that the UI can observe.
 * addAudioUrl records each URL under a mutex and queues a probe on httpTask for the first sighting
 * only. The queued exeUrl reads media info, builds an AudioItem and passes it to addAudioItem.
 * addAudioItem appends on the main thread and loads the playlist of an m3u8 item on IO.
 */
package com.torrovia.videolib.core.audio

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.task.HttpTask
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.kit.withIo
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.media_info.AudioInfoKit
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/*** 音频 ***/
class AudioParser(val httpTask: HttpTask) {
    val audioList: SnapshotStateList<AudioItem> = mutableStateListOf<AudioItem>()
    var addUrlMutex = Mutex()
    val addedUrl = CopyOnWriteArraySet<String>()

    suspend fun addAudioUrl(okUrl: OkUrl) {
        addUrlMutex.withLock {
            // add returns false for a URL already recorded, so a repeated URL never queues a
            // second probe.
            if (addedUrl.add(okUrl.url)) {
                httpTask.addTask {
                    exeUrl(okUrl)
                }
            }
        }
    }

    suspend fun addAudioItem(audioItem: AudioItem) {
        RR.i("发现音频:" + "时长:" + audioItem.duration + "," + audioItem.okUrl.url)
        withMain {
            // addAudioItem is public and can be called without addAudioUrl, so the list is checked
            // by URL again here.
            val isExist = audioList.any { it.okUrl.url == audioItem.okUrl.url }
            if (isExist) {
                RR.i("已存在:" + audioItem.okUrl.url)
                return@withMain
            }
            audioList.add(audioItem)

            if (audioItem.audioType == AudioType.AudioM3u8 && audioItem.m3u8 == null) {
                // This IO work is awaited inside the main-thread block, so addAudioItem returns
                // only after the playlist check finishes.
                withIo {
                    audioItem.sureM3u8Exist()
                }
            }
        }
    }

    private suspend fun exeUrl(okUrl: OkUrl) {
        val info = AudioInfoKit.getAudioInfo(okUrl.url)
        if (info == null) {
            RR.i("音频解析失败:" + okUrl.url)
            return
        }
        val audioItem = AudioItem(okUrl)
        audioItem.fileSize = info.fileSize
        audioItem.duration = info.duration.toLong()
        // Fallback order: the probed format name, e.g. "flac" becomes ".flac" and gives Flac, then
        // the URL's own type, then Mp3.
        audioItem.audioType =
            AudioType.parseAudioType(".${info.formatName}") ?: okUrl.audioType ?: AudioType.Mp3
        addAudioItem(audioItem)
        RR.i("发现音频:" + info)
    }

    fun onDestroy() {
        audioList.clear()
    }
}
