/*
 * Deletes a downloaded video's record, then its app-side directory, then its list entry, all on
 * the IO pool.
 */
package com.torrovia.videolib.data.user_action.video

import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain

/**
 * 已下载视频的菜单操作
 */
object VideoMenuAction {

    //删除记录与 App 内的文件夹（外部位置的文件不在其中，不动）；完成后回调
    fun onDel(videoState: VideoState, callBack: suspend () -> Unit) {
        ioLaunch {
            VideoRepository.delVideo(videoState)
            videoState.thisDir.deleteRecursively()
            withMain {
                FolderRepository.getFolderState(videoState.folderId).removeVideo(videoState)
            }
            // callBack runs after the list update returns, back on the IO dispatcher.
            callBack()
        }
    }
}
