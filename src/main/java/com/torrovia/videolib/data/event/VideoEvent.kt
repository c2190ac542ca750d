/*
 * Turns an existing mp4 file into a library video, and passes media info on to the repository.
 * onCreateNewVideo works in order: create the record, copy the file into the video's folder, make
 * the thumbnail, read and save the media info, and add the video to its folder. Copying and
 * thumbnailing run in the caller's context, while Compose state changes go through withMain.
 */
package com.torrovia.videolib.data.event

import com.torrovia.videolib.RR
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.entity.VideoBase
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.VideoThumbKit
import com.torrovia.videolib.media_kit.media_info.VideoInfoKit
import org.json.JSONObject
import java.io.File

/**
 * 本地视频事件：由已有文件生成新视频、删除视频文件、保存视频信息
 */
object VideoEvent {

    /**
     * 用一个已有的 mp4 文件创建新的视频，文件复制到 <id>/<id>.mp4，然后加入文件夹
     */
    suspend fun onCreateNewVideo(
        file: File, name: String, type: VideoType, folderId: Long,
        url: String, fromUrl: String, delFromHistory: Int
    ): VideoState {
        // The record comes first because its id names the destination folder and file.
        val videoState = VideoRepository.createNewVideo(file, name, type, folderId, url, fromUrl, delFromHistory)
        FileKit.mkdirsIfNotExist(videoState.thisDir)
        val destFile = videoState.thisDir.resolve("${videoState.id}.mp4")
        // With overwrite set, any file already at that path is replaced.
        file.copyTo(destFile, true)

        if (VideoThumbKit.thumbVideo(destFile.absolutePath, videoState.defaultThumbFile.absolutePath)) {
            // Only a successful thumbnail sets thumbPath; it is Compose state, so it is set on the
            // main thread.
            withMain { videoState.thumbPath = videoState.defaultThumbFile.absolutePath }
        }
        // Missing info is only logged, and the video is still added.
        VideoInfoKit.getVideoInfoJson(destFile.absolutePath)?.let {
            onReceiveVideoInfo(videoState, it)
        } ?: RR.e("新视频获取信息失败:${destFile.absolutePath}")

        withMain {
            // This runs last, so the folder lists the video only after its file, thumbnail and
            // info are in place.
            FolderRepository.getFolderState(folderId).addVideo(videoState)
        }
        return videoState
    }

    //删除视频的媒体文件，缩略图和字幕保留
    fun delVideoFiles(videoState: VideoState) {
        VideoBase.clearVideoFile(videoState.videoType, videoState.id)
    }

    suspend fun onReceiveVideoInfo(videoState: VideoState, videoInfo: JSONObject) {
        VideoRepository.saveVideoInfo(videoState, videoInfo)
    }
}
