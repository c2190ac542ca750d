/*
 * Video container formats, each with its lowercase stored name.
 */
package com.torrovia.videolib.httpkit

import java.util.Locale

enum class VideoType {
    Mp4, M3u8, Mpd, Flv, Mkv, F_3gp, Ogg, Webm, Avi, Mov, Asf, Wmv;

    // The stored form (DownloadEntity.videoType, "video_type" in json, pref keys): "mp4", "m3u8", "3gp"...
    fun toName(): String = if (this == F_3gp) "3gp" else name.lowercase(Locale.ROOT)

    // m3u8 and mpd are saved as a playlist plus segment files, so they are turned into one mp4 unless the user says no.
    fun autoConvertToMp4Default(): Boolean = this == M3u8 || this == Mpd

    companion object {
        /**
         * Matching ignores case: MP4 gives Mp4 and 3gp gives F_3gp, while f_3gp or an unknown name
         * gives null.
         */
        fun fromName(name: String): VideoType? {
            val n = name.lowercase(Locale.ROOT)
            return entries.firstOrNull { it.toName() == n }
        }
    }
}
