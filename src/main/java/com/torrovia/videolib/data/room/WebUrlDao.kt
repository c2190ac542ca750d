/*
 * Room queries over browsing history, where a higher id means a later entry.
 */
package com.torrovia.videolib.data.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface WebUrlDao {
    @Insert
    suspend fun insert(webUrl: WebUrl): Long

    // 最新的在前
    @Query("SELECT * FROM web_url ORDER BY id DESC")
    suspend fun getAll(): List<WebUrl>

    /**
     * Trims older history: with ids 1 to 10, deleteLessThan(6) keeps 6 to 10.
     */
    @Query("DELETE FROM web_url WHERE id < :id")
    suspend fun deleteLessThan(id: Int)

    @Query("DELETE FROM web_url WHERE id = :id")
    suspend fun deleteById(id: Int)

    @Query("DELETE FROM web_url")
    suspend fun deleteAll()

    @Query("DELETE FROM web_url WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: List<Int>)
}
