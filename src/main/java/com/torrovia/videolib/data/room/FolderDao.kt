/*
 * Room access to the folder table, read back in ascending id order and changed one row at a time.
 */
package com.torrovia.videolib.data.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface FolderDao {
    @Query("SELECT * FROM folder ORDER BY id")
    suspend fun getAll(): List<Folder>

    /**
     * Returns the id of the new row.
     */
    @Insert
    suspend fun insert(folder: Folder): Long

    @Update
    suspend fun update(folder: Folder)

    @Delete
    suspend fun delete(folder: Folder)
}
