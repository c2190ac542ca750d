/*
 * Lifecycle states of a download task, together with the integers they are saved as.
 */
package com.torrovia.videolib.entity

/**
 * Download status. The int is saved in DownloadEntity.status, where 1 means finished and -1
 * deleted (VideoRepository, DownloadEntityDao), so only Complete and Delete take those values.
 */
enum class DlStatus(val intValue: Int) {
    Wait(0),
    Complete(1),
    Downloading(2),
    Stopping(3),
    Stop(4),
    Converting(5),
    Exporting(6),
    Delete(-1);

    companion object {
        /**
         * An unknown value such as 9 reads as Wait.
         */
        fun fromIntValue(value: Int): DlStatus = entries.firstOrNull { it.intValue == value } ?: Wait
    }
}
