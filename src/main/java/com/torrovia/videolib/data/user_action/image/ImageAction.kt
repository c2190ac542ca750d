/*
 * Handles taps on downloaded images. In multi-select mode a tap toggles the image. Otherwise it
 * opens the viewer and records the view on the IO pool.
 */
package com.torrovia.videolib.data.user_action.image

import android.app.Activity
import com.torrovia.videolib.activity.ShowImageLocalActivity
import com.torrovia.videolib.data.repository.ImageState
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.kit.ioLaunch

/**
 * 已下载图片的点击操作
 */
object ImageAction {

    //多选模式下切换勾选，否则打开图片
    fun onImageClick(activity: Activity?, imageState: ImageState) {
        if (FolderAction.isCheckMode) {
            onCheckedChange(imageState, !imageState.isChecked)
        } else {
            // A non-null locationUri is passed as its string; otherwise the absolute path of
            // imageFile is used.
            val path = imageState.locationUri?.toString() ?: imageState.imageFile.absolutePath
            ShowImageLocalActivity.start(activity, path)
            ioLaunch {
                VideoRepository.onView(imageState)
            }
        }
    }

    fun onImageLongClick(imageState: ImageState) {
        // A long press both enters multi-select and checks the pressed image, making it the first
        // selection.
        FolderAction.isCheckMode = true
        onCheckedChange(imageState, true)
    }

    fun onCheckedChange(imageState: ImageState, checked: Boolean) {
        imageState.isChecked = checked
        FolderAction.currentFolderState.calCheckCount()
    }
}
