package com.torrovia.videolib.player

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.media3.ui.PlayerView
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.data.room.DownloadEntity
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.robolectric.Robolectric

// Pending: written against the data/parse2 names; moves to src/test/java once they land.

/** Downloaded videos in the root folder, each with its generated mp4 in place. */
fun downloadedVideos(n: Int, durationSec: Long = 2): List<VideoState> {
    val list = (1..n).map { i ->
        val e = DownloadEntity(id = 100L + i, url = "http://127.0.0.1/v$i", saveName = "video $i", createTime = 0,
            folderId = 0, fileSize = 0, durationSec = durationSec, videoType = VideoType.Mp4.name, fromUrl = "")
        VideoState(e).also {
            VideoRepository.mapVideoState[it.id] = it
            makeMp4(it.playFile!!.also { f -> f.parentFile!!.mkdirs() })
        }
    }
    FolderRepository.root.videosFlow.value = list
    return list
}

fun onlineItem(url: String, headers: Map<String, String>): VideoItem =
    VideoItem(OkUrl(url, headers), VideoType.Mp4)

fun hostActivity(): Activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

/** What the player screen does: a PlayerView and a model for PlayerState.playItem, then autoPlay. */
fun openModel(activity: Activity): PlayerModel =
    PlayerState.buildPlayerModel(activity, CoroutineScope(SupervisorJob() + Dispatchers.Main), PlayerView(activity))
        .also { it.autoPlay() }

fun downloadDir() = DownloadEngine.downloadFolder
