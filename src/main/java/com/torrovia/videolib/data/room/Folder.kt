package com.torrovia.videolib.data.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

// parentId 0: under the root folder; lock 1: locked
@Entity(tableName = "folder")
data class Folder(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var name: String,
    @ColumnInfo(name = "parent_id") var parentId: Long = 0,
    var lock: Int = 0,
)
