/*
 * Room access to bookmarks: reads all newest first by descending id, inserts returning the new row
 * id, updates, and deletes one by id or all.
 */
package com.torrovia.videolib.data.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface BookmarkDao {
    @Query("SELECT * FROM bookmark ORDER BY id DESC")
    suspend fun getAll(): List<Bookmark>

    @Insert
    suspend fun insert(bookmark: Bookmark): Long

    @Query("DELETE FROM bookmark WHERE id = :id")
    suspend fun delete(id: Int)

    @Query("DELETE FROM bookmark")
    suspend fun deleteAll()

    @Update
    suspend fun update(bookmark: Bookmark)
}
