/*
 * Marks the image as viewed, then recalculates and re-sorts the shared folder state.
 */
package com.torrovia.videolib.data.repository

class OnViewImage(
    private val imageState: ImageState
) {
    fun run() {
        imageState.isView = true

        FolderState.calAndSort()
    }

}
