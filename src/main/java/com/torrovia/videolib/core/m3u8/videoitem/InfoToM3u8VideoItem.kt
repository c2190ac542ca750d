/*
 * Turns a video's saved working directory back into an M3u8 VideoItem, falling back to parsing the
 * URL when nothing is cached. resume checks for ori_master.m3u8 first, then ori_index_v.m3u8, then
 * asks M3u8Parser. A master fetched that way is written to ori_master.m3u8 and then handled like a
 * cached one. resumeForMaster picks the child stream at videoIndex and loads its index playlist.
 * It then copies that playlist's duration onto the master and every child. Any parse or lookup
 * failure returns null.
 */
package com.torrovia.videolib.core.m3u8.videoitem

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.m3u8.M3u8Parser
import com.torrovia.videolib.core.m3u8.baseparse.IndexParser
import com.torrovia.videolib.core.m3u8.baseparse.MasterParser
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.OkUrl
import java.io.File

object InfoToM3u8VideoItem {
    /**
     * 根据工作目录中的信息 还原对应的M3u8 VideoItem
     * 该动作可能耗时十分耗时
     * */
    suspend fun resume(dir: File, okUrl: OkUrl, videoIndex: Int, audioIndex: Int,subTitleIndex: Int): VideoItem? {
        val masterFile = dir.resolve("ori_master.m3u8")
        val indexM3u8File = dir.resolve("ori_index_v.m3u8")
        // If both files exist, the master branch wins, so the stored track indices are reapplied.
        return if (masterFile.exists()){
            resumeForMaster(masterFile,dir,okUrl,videoIndex,audioIndex,subTitleIndex)
        }else if (indexM3u8File.exists()){
            resumeIndexM3u8(indexM3u8File,okUrl)
        }else{
            // The slow path runs only when neither cached playlist is in the directory.
            val parseM3u8Info = M3u8Parser({ }).parseM3u8Url(okUrl, false)
            if (parseM3u8Info != null){
                //没有缓存 且需要耗时
                if (parseM3u8Info is MasterVideoItem){
                    masterFile.writeText(parseM3u8Info.master.masterText)
                    resumeForMaster(masterFile,dir,okUrl,videoIndex,audioIndex,subTitleIndex)
                }else if (parseM3u8Info is M3u8IndexVideoItem){
                    // An index playlist from the network is returned as is and is not written to
                    // disk here.
                    parseM3u8Info
                }else{
                    null
                }
            }else{
                null
            }

        }

    }

    private suspend fun resumeIndexM3u8(indexM3u8File:File, okUrl: OkUrl):VideoItem?{
        val indexM3u = indexM3u8File.readText().run {
            IndexParser.parse(this)
        }?:return null
        return M3u8IndexVideoItem.build(okUrl,indexM3u,false)
    }

    private suspend fun resumeForMaster(masterFile: File,dir: File, okUrl: OkUrl,videoIndex:Int,audioIndex:Int,subtitleIndex:Int):VideoItem?{
        val master = masterFile.readText().run {
            MasterParser.parse(this)
        }?:return null
        val masterVideoItem = MasterVideoItem(okUrl, master)
        masterVideoItem.audioIndex = audioIndex
        masterVideoItem.subtitleIndex = subtitleIndex
        masterVideoItem.videoIndex = videoIndex
        val indexList = masterVideoItem.childVideoList?: return null
        // getOrNull gives null for any index outside the list, such as -1 or the list size.
        val videoItem = indexList.getOrNull(videoIndex)
        if (videoItem == null){
            RR.e("indexList.getOrNull(videoIndex)==null")
            return null
        }
        if (videoItem !is M3u8IndexVideoItem){
            RR.e("videoItem !is M3u8IndexVideoItem")
            return null
        }
        val m3u8File = dir.resolve("ori_index_v.m3u8")
        val m3u8 = M3u8HttpKit.getM3u8(videoItem.okUrl,m3u8File)
        if (m3u8 == null){
            RR.e("getM3u8(videoItem.okUrl,m3u8File)==null")
            return null
        }
        videoItem.m3u8 = m3u8
        // toLong truncates, so a duration of 123.9 seconds becomes 123.
        val totalTime = m3u8.durationSec.toLong()
        videoItem.durationSecond = totalTime
        masterVideoItem.durationSecond = totalTime
        // Every child gets the selected stream's duration, even though only that stream's playlist
        // was loaded.
        for (x in indexList){
            x.durationSecond = totalTime
        }
        return masterVideoItem
    }
}
