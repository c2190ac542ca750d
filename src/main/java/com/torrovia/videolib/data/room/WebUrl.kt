/*
 * Room row of one visited page. addedBookmark is UI-only and never stored, so it reads false after
 * every load.
 */
package com.torrovia.videolib.data.room

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

// 浏览历史，time 为秒
@Entity(tableName = "web_url")
data class WebUrl(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var url: String,
    var title: String,
    var time: Long = System.currentTimeMillis() / 1000,
) {
    @Ignore
    var addedBookmark: Boolean = false
}
