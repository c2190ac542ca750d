package com.torrovia.videolib.data.repository

class OnViewImage(
    private val imageState: ImageState
) {
    fun run() {
        imageState.view = true

        // The viewed flag is set first so calAndSort sees it.
        FolderState.calAndSort()
    }

}
