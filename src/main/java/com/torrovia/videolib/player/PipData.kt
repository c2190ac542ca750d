/*
 * Bundles an ExoPlayer with a snapshot of its playback position, timing, speed, error flags,
 * quality choices, folder and list settings, all as one value.
 */
package com.torrovia.videolib.player

import androidx.media3.exoplayer.ExoPlayer
import com.torrovia.videolib.data.repository.FolderState
import java.util.TreeMap

/**
 * Only buffering, isReadyToThumb and title are var and can change after construction; qualityMap
 * may be null.
 */
data class PipData (
    val player: ExoPlayer,
    var buffering: Boolean,
    var isReadyToThumb: Boolean,
    var title: String,
    val playWhenReady: Boolean,
    val currentPosition: Long,
    val duration: Long,
    val isFileMiss: Boolean,
    val isPlayErr :Boolean,
    val qualityMap: TreeMap<Int, String>?,
    val currentQuality: Int,
    val currentFolder: FolderState,
    val videoListMode: Int,
    val totalTimeSec: Long,
    val timeSec: Long,
    val speed: Float,
    val hasSubtitles: Boolean,
    val playListDomain :String,
)
