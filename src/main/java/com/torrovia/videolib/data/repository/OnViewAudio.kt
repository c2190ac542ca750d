/*
 * Marks the audio as viewed, then recalculates and re-sorts the shared folder state.
 */
package com.torrovia.videolib.data.repository

class OnViewAudio(
    private val audioState: AudioState
) {
    fun run() {
        audioState.isView = true

        FolderState.calAndSort()
    }

}
