/*
 * Triggers the same global folder state recalculation and sort as the other handlers.
 */
package com.torrovia.videolib.data.repository

class CreateNewAudioStateSort() {
    fun run() {
        FolderState.calAndSort()
    }
}
