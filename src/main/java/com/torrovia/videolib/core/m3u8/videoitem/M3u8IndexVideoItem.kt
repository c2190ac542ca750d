/*
 * Represents one m3u8 video variant that holds an optionally parsed playlist, takes its duration
 * from it, and fetches a thumbnail and total size in background coroutines. The thumbnail and size
 * methods launch child jobs in the caller's coroutine context, so they return before the work
 * finishes. getFileSize downloads and parses the index when no playlist is held, and stores the
 * result before sizing. isIn swaps this item into a MasterVideoItem's child list when the URL
 * matches.
 */
package com.torrovia.videolib.core.m3u8.videoitem

import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.m3u8.M3u8FileSizeKit
import com.torrovia.videolib.core.m3u8.baseparse.IndexParser
import com.torrovia.videolib.core.m3u8.model.M3u8
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.HttpGetSuspend
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.coroutines.coroutineContext

/**
 * 单个视频的m3u8
 */
class M3u8IndexVideoItem(okUrl: OkUrl,
    var m3u8: M3u8?):VideoItem(okUrl) {
    override var videoType: VideoType = VideoType.M3u8

    init {
        // Falls back to 0 when no playlist is attached, as with items made by buildEmpty.
        durationSecond = m3u8?.durationSec?.toLong()?:0L
    }

    override fun sureDisplayThumbExist() {
        // Returns early when a local thumbnail path or a remote image URL already exists;
        // otherwise the fetch runs in the background and is not awaited.
        if (thumbPath!=null || imgUrl!=null){
            return
        }
        ioLaunch {
            getThumb()
        }
    }

    /**
     * [isGetFileSize] 是否同时获取文件大小
     */
    suspend fun getThumbAndFileSize(thumbFile: File?=null,
                                    isGetFileSize: Boolean=true,
                                    getSuccessCallback:  (suspend  () -> Unit)?=null,
                                    fileSizeCallback: (suspend  () -> Unit)?=null,
                                    onFoundAudioItem: ( suspend  (AudioItem, M3u8IndexVideoItem) -> Unit)?=null,) {
       // The scope reuses the caller's context, so both launches become children of the calling
       // coroutine's job and run concurrently while this method returns at once.
       val scope = CoroutineScope(coroutineContext)
        scope.launch {
            // Picks the middle segment for the thumbnail; for example, 10 EXTINF entries give n =
            // 5, and a missing playlist gives 0.
            val n: Int = m3u8?.extInfList?.size?.div(2) ?:0
            IndexThumbKit.getImage(this@M3u8IndexVideoItem,thumbFile,n,getSuccessCallback,onFoundAudioItem )
        }
        //get size
        if (isGetFileSize) {
            scope.launch {
                M3u8FileSizeKit.getFileSize(this@M3u8IndexVideoItem, fileSizeCallback)
            }
        }
    }
    suspend fun getThumb(thumbFile: File?=null, getSuccessCallback:  (suspend  () -> Unit)?=null) {
        CoroutineScope(coroutineContext).launch {
            val n: Int = m3u8?.extInfList?.size?.div(2) ?: 0
            IndexThumbKit.getImage(this@M3u8IndexVideoItem,thumbFile,n,getSuccessCallback )
        }
    }
    /**
     * 获取文件大小
     */
    suspend fun getFileSize(callBack: (suspend  () -> Unit)?=null){
        CoroutineScope(coroutineContext).launch {
            val m3U8 = m3u8
            if (m3U8 != null){
                M3u8FileSizeKit.getFileSize(this@M3u8IndexVideoItem,callBack)
            }else{
                //先取得url，解析index
                HttpGetSuspend.getText(okUrl)?.respText?.also {
                    val m3u8 = IndexParser.parse(it)
                    if (m3u8 != null ){
                        // Caches the parsed playlist, so later calls skip the download.
                        this@M3u8IndexVideoItem.m3u8 = m3u8
                        M3u8FileSizeKit.getFileSize(this@M3u8IndexVideoItem,callBack)
                    }
                }
            }
        }
    }

    /**
     *  若是MasterVideoItem中的子视频，则用本项替换它并同步清晰度
     */
    override suspend fun isIn(videoItem: VideoItem): Boolean {
        if (videoItem is MasterVideoItem){
            val childVideoList = videoItem.childVideoList
            if (childVideoList != null){
                for (i in 0 until childVideoList.size){
                    val oneItem = childVideoList[i]
                    if (oneItem.isEqualUrl(this)){
                        //用新的item替换
                        childVideoList[i] = this
                        // Carries over the replaced child's quality, set on the main thread.
                        withMain {
                            quality = oneItem.quality
                        }
                        return true
                    }
                }
            }
        }
        return false
    }

    override suspend fun isContains(videoItem: VideoItem): Boolean {
        // This item never reports containing another item.
        return false
    }

    override suspend fun saveToLocal(dir: File, createTime: Long) {
        super.saveToLocal(dir,createTime)
        val text = m3u8?.text
        if (text !=null){
            // Writes the raw index text next to what the superclass saves; this is skipped when
            // there is no playlist or it has no text.
            dir.resolve("ori_index_v.m3u8").writeText(text)
        }
    }


    companion object{
        suspend fun build(okUrl: OkUrl,
                          m3u8: M3u8?,
                          isGetThumbAndFileSize:Boolean=true,
                          onFoundAudioItem: (suspend  (AudioItem, M3u8IndexVideoItem) -> Unit)?=null,):M3u8IndexVideoItem{
            return M3u8IndexVideoItem(okUrl, m3u8).apply {
                if (isGetThumbAndFileSize){
                    // This returns once the thumbnail and size jobs are launched, not when they
                    // finish.
                    getThumbAndFileSize( onFoundAudioItem=onFoundAudioItem)
                }

            }
        }
        fun buildEmpty(okUrl: OkUrl): M3u8IndexVideoItem {
            // With no playlist, the duration is 0 and a later getFileSize downloads the index
            // itself.
            return M3u8IndexVideoItem(okUrl, null)
        }
    }
}
