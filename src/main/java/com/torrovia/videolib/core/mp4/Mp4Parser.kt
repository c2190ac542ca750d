/*
 * Parses MP4 URLs through Mp4Kit and routes each result. A file with both tracks becomes a
 * returned VideoItem, and a thumbnail is generated in the background when none is cached.
 * Video-only and audio-only files are kept in two synchronized lists and paired when their
 * durations differ by under one second. Each pair is reported through onFoundVideo as one merged
 * item; unpaired video is still reported as silent, and valid audio goes to onFoundMp4Audio.
 * Failed small-MP4 parses are grouped by base URL, and a URL built from shared query parameters is
 * announced once through onFoundNewUrl.
 */
package com.torrovia.videolib.core.mp4

import android.net.Uri
import androidx.core.net.toUri
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.audio.AudioType
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.generateMd5ThumbFile
import com.torrovia.videolib.httpkit.OkUrlFrom
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.VideoThumbKit
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class Mp4Parser(
    val onFoundNewUrl:(OkUrl)->Unit,
    val onFoundVideo: suspend (VideoItem) -> Unit,
    val onFoundMp4Audio: suspend (AudioItem) -> Unit,
    val onFoundVideoForNoMp4Info:suspend (VideoItem)->Unit

        ) {

    /**
     * Video-only tracks waiting for audio. Adds to either list happen only inside
     * synchronized(this), so one track's find-then-add cannot interleave with the other list's
     * check.
     */
    private val foundVideoTracks = Collections.synchronizedList(mutableListOf<Mp4Info>())
    private val foundAudioTracks = Collections.synchronizedList(mutableListOf<Mp4Info>())


    /**
     * Returns an item only when both tracks are present; every other outcome returns null and
     * reports through the callbacks instead.
     */
    suspend fun parseMp4Url(okUrl: OkUrl): VideoItem?{
        RR.d("MP4开始解析:"+okUrl.url)
        val mp4Info = Mp4Kit.getMp4Info(okUrl,20,onFoundVideoForNoMp4Info)

        if(mp4Info==null)return null

        // 检查mp4文件是否解析成功
        if (!mp4Info.isSuccess) {
            // Fragments that came from a URL built earlier by fixTrack (source SmallMp4) are not
            // recorded again, so fixTrack does not feed on its own output.
            RR.e("获取Mp4信息失败:$mp4Info")
            // 记录未解析的mp4分片
            if(mp4Info.isSmallMp4&&okUrl.okUrlFrom!= OkUrlFrom.SmallMp4)addSmallMp4Url(mp4Info)
            return null
        }


        if(mp4Info.hasAudio&&mp4Info.hasVideo)return Mp4VideoItem(okUrl,mp4Info).also{
            // 如果不存在缩略图文件则先生成缩略图
            if(!okUrl.generateMd5ThumbFile().exists()){
                RR.d("发现的Mp4视频没有获取到缩略图")
                // The job runs in a new scope on the caller's context, so the item is returned
                // before thumbVideo finishes; isLoadingThumb marks that window on the main thread.
                CoroutineScope(coroutineContext).launch {
                    withMain {
                        it.isLoadingThumb = true
                    }
                    val bitmap=VideoThumbKit.thumbVideo(okUrl,okUrl.generateMd5ThumbFile().absolutePath)
                    withMain {
                        if(bitmap){
                            it.thumbPath = okUrl.generateMd5ThumbFile().absolutePath
                        }
                        it.isLoadingThumb = false
                    }
                }
            }
            else{
                // The thumbnail file is already cached, so only the path needs filling.
                if(it.thumbPath==null){
                    withMain {
                        it.thumbPath = okUrl.generateMd5ThumbFile().absolutePath
                    }
                }
            }
        }

        // Reached only with a single track, because the both-tracks case returned above.
        if(mp4Info.hasVideo){
            RR.e("只有视频轨道[${mp4Info.durationSecond}s][${mp4Info.durationSecondDouble}s]:${mp4Info.url}")
            // 在已解析的url中寻找与该视轨道时长接近的音轨
            addFoundVideoTrack(mp4Info, okUrl)
        }
        else if(mp4Info.hasAudio){
            RR.e("只有音频轨道[${mp4Info.durationSecond}][${mp4Info.durationSecondDouble}s]:${mp4Info.url}")
            addFoundAudioTrack(mp4Info,okUrl)
        }

        return null
    }



    // 当找到一条分离的视轨时如何处理，首先寻找已找到音轨列表，如果找到相同时长则发送合并信号，否则就添加到待配音轨的视轨中
    private suspend fun addFoundVideoTrack(mp4Info: Mp4Info,okUrl: OkUrl){

        // 查找时长相符的音轨
        val hasAudioTracks = synchronized(this) {
            // Example: 30.2 s and 30.9 s differ by 0.7 and pair, while 30.2 s and 31.3 s differ by
            // 1.1 and do not. A matched audio track stays in its list, so it can pair with later
            // video tracks as well.
            foundAudioTracks.find { abs(it.durationSecondDouble - mp4Info.durationSecondDouble) < 1 }
                .also { if (it == null) foundVideoTracks.add(mp4Info) }
        }

        if(hasAudioTracks!=null){
            RR.d("找到对应的音频文件了addFoundVideoTrack")
            foundVideoAndAudioTrack(mp4Info,hasAudioTracks,okUrl)
        }
        else{
            // The unmatched video, stored above for a later audio track, is still reported now as
            // a silent item.
            val url = OkUrl(mp4Info.url, mp4Info.headers, null, okUrl.webUrl, OkUrlFrom.MergeVideoAudio)
            val mp4item = Mp4VideoItem(url,mp4Info)
            mp4item.hasAudio=false // 当发现视频没有音频时，该属性设置为false
            onFoundVideo(mp4item)
        }

    }

    // 当找到一条分离的音轨时如何处理，首先寻找已找到视轨列表，如果找到相同时长则发送合并信号，否则就添加到待配视轨的音轨中
    private suspend fun addFoundAudioTrack(mp4Info: Mp4Info,okUrl: OkUrl){
        // Same one-second rule; this audio track is stored only when no video matched.
        val hasVideoTracks = synchronized(this) {
            foundVideoTracks.find { abs(it.durationSecondDouble - mp4Info.durationSecondDouble) < 1 }
                .also { if (it == null) foundAudioTracks.add(mp4Info) }
        }

        // 只有时长和大小都有效的音轨才作为音频上报
        if(mp4Info.durationSecond>0&&mp4Info.fileSize>0){
            // Audio is reported whether or not a video match was found, provided its duration and
            // size are positive.
            val audioItem = AudioItem(okUrl)
            audioItem.audioType =AudioType.AudioMp4
            audioItem.fileSize = mp4Info.fileSize
            audioItem.duration = mp4Info.durationSecond

            onFoundMp4Audio(audioItem)
        }

        if(hasVideoTracks!=null){
            RR.d("找到对应的视频文件了")
            foundVideoAndAudioTrack(hasVideoTracks,mp4Info,okUrl)
        }

    }

    // 当找到一对相匹配的音视轨时触发点，发送合并信号
    private suspend fun foundVideoAndAudioTrack(videoInfo: Mp4Info,audioInfo: Mp4Info,okUrl: OkUrl){
        // 用视轨信息构造videoItem，并附上匹配的音轨
        val url = OkUrl(videoInfo.url, videoInfo.headers, null, okUrl.webUrl, OkUrlFrom.MergeVideoAudio)
        // The merged item takes the video's URL and headers; the audio arrives only through
        // audioInfo.
        val mp4item = Mp4VideoItem(url,videoInfo)
        mp4item.audioInfo = audioInfo
        onFoundVideo(mp4item)
    }

    // url的基础地址（scheme，authority，path）与被解析mp4小分片集合之间存在映射关系
    private val baseUrlMapSmallUrl = ConcurrentHashMap<String,MutableSet<String>>()
    /**
     * Holds synthesized URLs across all groups so that each one is announced only once.
     */
    private val finalUrlSet:MutableSet<String> = Collections.synchronizedSet(mutableSetOf<String>())
    // 如果mp4Info中属性isSmallMp4为true，则建立baseUrl地址与分片的映射关系
    private fun addSmallMp4Url(mp4Info: Mp4Info){
        val uri= Uri.parse(mp4Info.url)
        val baseUrl = uri.scheme+"://"+uri.authority+uri.path

        val list=baseUrlMapSmallUrl.getOrPut(baseUrl){
            Collections.synchronizedSet(mutableSetOf<String>())
        }

        // add returns false for a URL already recorded, so repeated failures skip the rescan.
        val isAdd=list.add(mp4Info.url)

        if(isAdd)fixTrack(mp4Info)
    }

    // 遍历所有基础地址对应的集合，如果集合中至少含有两个url，则取前两个url的公共参数，在基础地址上建立一个新的url
    // 如果这个url不曾存在过，则发出信号
    private fun fixTrack(mp4Info: Mp4Info){
        // Scans every group, not only the one just changed; finalUrlSet stops repeated
        // announcements.
        baseUrlMapSmallUrl.forEach { (baseUrlPath,list) ->
            if(list.size<=1)return@forEach

            // Copied under the set's own lock, because iterating a synchronized set needs manual
            // locking.
            val urlList=synchronized(list){
                list.toList()
            }

            // The backing set keeps insertion order, so these are the first two URLs recorded.
            val url1= urlList[0]
            val url2= urlList[1]

            val uri1= url1.toUri()
            val uri2= url2.toUri()

            // 取出公共参数部分
            val uri1QuerySet = uri1.queryParameterNames
            val uri2QuerySet = uri2.queryParameterNames

            val commonParamsUriBuilder=baseUrlPath.toUri().buildUpon()

            uri1QuerySet.forEach {
                // 如果该参数在参数表中，并且参数值相同
                val uriParam1Value = uri1.getQueryParameter(it)
                // Example: ?range=0-99&sig=a and ?range=100-199&sig=a give base?sig=a; range is
                // dropped because its values differ.
                if(uri2QuerySet.contains(it) && uriParam1Value == uri2.getQueryParameter(it))
                    commonParamsUriBuilder.appendQueryParameter(it,uriParam1Value)
            }

            val finalUrl = commonParamsUriBuilder.build().toString()
            if(finalUrlSet.add(finalUrl)){
                RR.d("在解析过程中发现url:${finalUrl}")
                // 通知发现了新的url
                val okUrl=OkUrl(finalUrl, mp4Info.headers, null, okUrlFrom = OkUrlFrom.SmallMp4)
                onFoundNewUrl(okUrl)
            }

        }
    }


}
