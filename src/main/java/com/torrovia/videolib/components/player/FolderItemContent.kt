/*
 * Builds the row lambda for a lazy list of folders: each index renders a FolderItem whose click
 * sets the view model's currentFolder.
 */
package com.torrovia.videolib.components.player

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.player.PlayerViewModel

internal fun FolderItemContent(
    items: List<FolderState>, activity: Activity?, viewModel: PlayerViewModel
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val onFolderClick = remember(activity, viewModel) {
        { folder: FolderState ->
            /**
             *  1. 验证
             *  2. 打开文件夹获取视频
             */

            activity?.let {
                // A locked folder sets currentFolder only inside the callback passed to
                // FolderAction.onVerify, while an unlocked one sets it at once; with a null
                // activity the click does nothing.
                if (folder.isLock.value) FolderAction.onVerify(it){
                    viewModel.currentFolder = folder
                } else {
                    viewModel.currentFolder = folder
                }
            }
            // Keeps the handler's return type Unit regardless of the if-else result above.
            Unit
        }
    }
    FolderItem(item, onFolderClick)
}
