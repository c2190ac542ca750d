/*
 * Shows a rename dialog for a playlist video while isShow is true, prefilled with its file name.
 * On confirm, the new title updates the item in memory, then onComplete runs, then the stored
 * rename starts through ioLaunch.
 */
package com.torrovia.videolib.components.playlist

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import com.torrovia.video.R
import com.torrovia.videolib.components.dialog.MyEditText
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.kit.ioLaunch

@Composable
fun PlayListItemMenuRename(
    isShow: MutableState<Boolean>,
    videoItem: VideoItem,
    onComplete:()-> Unit
){

    if(isShow.value){
        // This remember sits inside the if, so hiding the dialog drops the edited text and each
        // reopen starts from the current file name.
        val mutableState = remember{ mutableStateOf(videoItem.fileName.value) }
        MyEditText(
            text = mutableState,
            isShow = isShow,
            title = LangState.getString(R.string.rename),
            callBack = {
                videoItem.webTitle = it
                videoItem.secondName = it
                onComplete()
                ioLaunch {
                    // This is launched after onComplete, so callers already see the new in-memory
                    // titles before this rename has finished.
                    videoItem.renamePlaylistTitle(it)
                }
            }
        )
    }
}
