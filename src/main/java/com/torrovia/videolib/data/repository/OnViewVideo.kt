/*
 * Marks the video as viewed, then recalculates and re-sorts the shared folder state.
 */
package com.torrovia.videolib.data.repository

class OnViewVideo(
    private val videoState: VideoState
) {
    fun run() {
        videoState.isView = true

        FolderState.calAndSort()
    }

}
