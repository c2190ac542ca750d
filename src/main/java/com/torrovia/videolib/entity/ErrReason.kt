/*
 * Classification of a failed download, stored by its integer.
 */
package com.torrovia.videolib.entity

/**
 * Why a download failed: NET_ERR is retried, LINK_ERR asks for a fresh link. A failure that set
 * no reason counts as NET_ERR (DownloadController's `when` knows only these two).
 */
enum class ErrReason(val intValue: Int) {
    NET_ERR(0),
    LINK_ERR(1);

    companion object {
        /**
         * Unknown values, for example 2, read as NET_ERR.
         */
        fun fromIntValue(value: Int): ErrReason = entries.firstOrNull { it.intValue == value } ?: NET_ERR
    }
}
