/*
 * Implements the engine's ad callbacks with empty bodies; every hook returns at once without
 * showing anything.
 */
package com.torrovia.video.ads

import android.app.Activity
import com.torrovia.videolib.AdShowListener
import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.player.PlayItem

/**
 * The app's ad hooks for DownloadEngine. The ad SDK loads nothing, so no interstitial is shown and
 * every action goes on at once.
 */
class AppAdShowListener : AdShowListener {
    override fun onPlayVideoStart() {}

    override suspend fun onPlayVideoStartAfter(timeSec: Long) {}

    override fun onPlayVideoFinish(timeSec: Long, totalTimeSec: Long) {}

    /**
     * The continuation runs straight away on the caller's thread, so a new video starts playing
     * with no ad first.
     */
    override fun onPlayNewVideo(playItem: PlayItem, then: () -> Unit) {
        then()
    }

    override suspend fun onAddPlayList(videoItem: VideoItem) {}

    override suspend fun onAddAllRadarToPlayList(count: Int) {}

    override suspend fun onAddAllNewDownload(count: Int) {}

    override suspend fun onNewDownload(downloadingTask: DownloadingTask, activity: Activity) {}
}
