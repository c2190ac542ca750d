/*
 * Orders found videos so main videos come first, with Master playlists ahead of other main videos.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.videoitem.VideoItem

internal class FoundVideoComparator: Comparator<VideoItem> {
    override fun compare(
        left: VideoItem,
        right: VideoItem
    ): Int {
        //ArrayList的sort使用的是归并，这是稳定的算法，所以如果是相等的，是保持原顺序不变的。
        //主视频排在前面，其中Master列表最优先（降序）
        val n1 = if(right.isMainVideo.value){
            if(right is MasterVideoItem) 10 else 1
        } else 0
        // Example: left is a main Master (10) and right is a plain main video (1). The result is
        // 1.compareTo(10) = -1, so left sorts first.
        val n2 = if(left.isMainVideo.value){
            if(left is MasterVideoItem) 10 else 1
        } else 0
        // Compares right's score against left's, so higher scores sort first: Master main 10,
        // other main 1, rest 0.
        return n1.compareTo(n2)
    }
}
