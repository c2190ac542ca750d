/*
 * Converts a video's play file to MP4, then either registers the result as a new video or replaces
 * the video's own files with it. Non-MP4 sources are converted into a randomly named file in
 * DownloadEngine's cache directory, and progress is written to videoState on the main thread. MP4
 * sources are used as they are. Once conversion ends, isConverting is cleared whether or not it
 * succeeded. The override path deletes the old files, moves the MP4 to <id>.mp4 in the video's
 * directory, refreshes its info and sets its type to Mp4.
 */
package com.torrovia.videolib.action

import androidx.compose.runtime.MutableState

import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.data.event.VideoEvent
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.generateRandomString
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.VideoConverter
import com.torrovia.videolib.media_kit.media_info.VideoInfoKit

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object Convert2Mp4 {
    //isOverride为false时创建一个新的视频，否则替换原视频文件并刷新videoState
    suspend fun convert2Mp4(videoState: VideoState, isOverride: MutableState<Boolean>):Boolean {
        // Without a play file nothing is converted and false is returned, leaving isConverting
        // unchanged.
        val srcFile = videoState.playFile ?: return false
        var canConvert=true
        val destFile = DownloadEngine.cacheDelOnStart.resolve(generateRandomString() + ".mp4")
        //已是mp4时无需转换，直接使用原文件
        var outFile = srcFile

        if (!srcFile.name.endsWith(".mp4")) {
            // Duration is passed in milliseconds, so a 90 s video is passed as 90000.
            if (VideoConverter.convertToMp4(srcFile, destFile, videoState.durationSec * 1000) { f ->
                    //在主线程更新转换进度
                    MainScope().launch {
                        videoState.convertingProgress = f
                    }
                }){

            }else{
                canConvert=false
            }
            outFile = destFile
        }

        withMain {
            videoState.isConverting = false
        }

        if(!canConvert){
            return false
        }

        if (!isOverride.value) {
            VideoEvent.onCreateNewVideo(outFile, videoState.nameState, VideoType.Mp4, videoState.folderId, videoState.videoLink,videoState.fromUrl, 1)
        }else{
            // An mp4 source is kept apart first so removing the old files leaves it intact.
            if (outFile == srcFile && srcFile.exists()) outFile = srcFile.copyTo(destFile)
            if(outFile.exists()){
                VideoEvent.delVideoFiles(videoState)
                val thisVideoDestFile = videoState.thisDir.resolve("${videoState.id}.mp4")
                outFile.renameTo(thisVideoDestFile)
                // Info is sent only when getVideoInfoJson returns non-null, and its video_type is
                // set to mp4.
                VideoInfoKit.getVideoInfoJson(thisVideoDestFile.absolutePath)?.let {
                    it.put("video_type","mp4")
                    VideoEvent.onReceiveVideoInfo(videoState,it)
                }
            }

            withMain{videoState.videoType = VideoType.Mp4}
        }
        return true
    }


}
