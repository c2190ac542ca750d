/*
 * Bundles the video, image, audio and folder lists found under a folder with their combined byte
 * size, and adds counting helpers and a text summary. Folders are left out of both counts.
 * totalCountInApp counts only items stored inside the app, meaning those with a null locationUri.
 * displayText always starts with the size line and then adds one line for each non-empty category,
 * with every line ending in a newline.
 */
package com.torrovia.videolib.data.repository

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.ext.toFileSizeStr

/**
 * 该类用于表示文件夹深层次的内容数据
 */
data class FolderDeepInfo(
    val videoList: List<VideoState>,
    val imageList: List<ImageState>,
    val audioList: List<AudioState>,
    val folderList: List<FolderState>,
    val fileSize: Long
) {
    fun totalCount(): Int {
        return videoList.count() + imageList.count() + audioList.count()
    }

    fun totalCountInApp(): Int {
        val v =
            videoList.count {
                it.locationUri == null
            }
        val i =
            imageList.count {
                it.locationUri == null
            }
        val a =
            audioList.count {
                it.locationUri == null
            }
        return v + i + a
    }

    fun displayText(): String {
        // For example, 2 videos and no other items produce exactly two lines: the size line and
        // the video count line.
        var total = "${LangState.getString(R.string.total_file_size_with_value, fileSize.toFileSizeStr())}\n"
        if (folderList.isNotEmpty()) {
            total += "${LangState.getString(R.string.folder_count_with_value, "${folderList.size}")}\n"
        }
        if (videoList.isNotEmpty()) {
            total += "${LangState.getString(R.string.video_count_with_value, "${videoList.size}")}\n"
        }
        if (imageList.isNotEmpty()) {
            total += "${LangState.getString(R.string.image_count_with_value, "${imageList.size}")}\n"
        }
        if (audioList.isNotEmpty()) {
            total += "${LangState.getString(R.string.audio_count_with_value, "${audioList.size}")}\n"
        }
        return total
    }
}
