/*
 * Asks the shared folder state to recalculate and re-sort itself.
 */
package com.torrovia.videolib.data.repository

class AddNewDownloadImageSort {
    fun run() {
        FolderState.calAndSort()
    }
}
