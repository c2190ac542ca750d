/*
 * Declares the callbacks a host implements to hear about playback, play-list additions and new
 * downloads; the suspend ones must be called from a coroutine.
 */
package com.torrovia.videolib

import android.app.Activity

import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.player.PlayItem

interface AdShowListener{
 fun onPlayVideoStart()//进入播放页之前调用
 suspend fun onPlayVideoStartAfter(timeSec:Long)//进入播放页之后调用
 fun onPlayVideoFinish(timeSec:Long,totalTimeSec:Long)//离开播放页之前调用
 fun onPlayNewVideo(playItem: PlayItem, then:()->Unit)  //播放新的一集视频之前调用
 /**
  * Has an empty default body, so implementers need not override it.
  */
 fun onPlayEnd(){}
 suspend fun onAddPlayList(videoItem: VideoItem) //加入片单时调用
 suspend fun onAddAllRadarToPlayList(count:Int) //全网搜添加到片单时调用
 suspend fun onAddAllNewDownload(count:Int) //全网下添加下载时调用
 suspend fun onNewDownload(downloadingTask: DownloadingTask,activity: Activity) //新建下载时调用
}
