/*
 * Room row for one download, stored in download_entity. Several properties map to columns with
 * other names, such as saveName to title. VideoState and ImageState copy these fields when they
 * are built. delFromHistory sets the del_from_history flag, which the history queries in
 * DownloadEntityDao filter on.
 */
package com.torrovia.videolib.data.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per download (video, audio or image). status 1: finished, -1: deleted but kept for the
 * download history. delFromHistory 1: hidden from the history.
 */
@Entity(tableName = "download_entity")
data class DownloadEntity(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var url: String,
    @ColumnInfo(name = "title") var saveName: String,
    @ColumnInfo(name = "create_time") var createTime: Long,
    @ColumnInfo(name = "folder_id") var folderId: Long,
    @ColumnInfo(name = "file_size") var fileSize: Long,
    @ColumnInfo(name = "duration_sec") var durationSec: Long,
    @ColumnInfo(name = "video_type") var videoType: String,
    @ColumnInfo(name = "from_url") var fromUrl: String,
    @ColumnInfo(name = "is_view") var isView: Int = 0,
    var position: Long = 0,
    var status: Int = 0,
    @ColumnInfo(name = "download_location") var downloadLocation: Int = 0,
    @ColumnInfo(name = "location_uri") var locationUri: String? = null,
    @ColumnInfo(name = "extra_info") var extraInfo: String? = null,
    var height: Long = 0,
    var width: Long = 0,
    @ColumnInfo(name = "frame_rate") var frameRate: String = "",
    var codec: String = "",
    @ColumnInfo(name = "bit_rate") var bitRate: String = "",
    var format: String = "",
    @ColumnInfo(name = "del_from_history") var delFromHistory: Int = 0,
) {
    // 从下载历史中隐藏，并写回数据库
    suspend fun delFromHistory() {
        // The field is set before update so the write carries the new flag; Room's update matches
        // the row by its id.
        delFromHistory = 1
        LibDatabase.getDatabase().downloadDao().update(this)
    }
}
