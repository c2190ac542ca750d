/*
 * Room row for a browser bookmark; an id of 0 on insert lets the database assign the key.
 */
package com.torrovia.videolib.data.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "bookmark")
data class Bookmark(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var url: String,
    var title: String,
)
