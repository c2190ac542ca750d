/*
 * Room access to download rows. Lists come newest first by descending id. The two history queries
 * leave out rows whose del_from_history is set: one is a Flow that emits again when the table
 * changes, and the other returns the list directly. insert aborts on an existing id, while
 * insertAll replaces rows with the same id.
 */
package com.torrovia.videolib.data.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadEntityDao {
    /**
     * An id of 0 lets the database assign a new key, which is returned; an existing id makes the
     * insert throw.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(downloadEntity: DownloadEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(downloadEntityList: List<DownloadEntity>): List<Long>

    @Delete
    suspend fun delete(downloadEntity: DownloadEntity)

    @Update
    suspend fun update(downloadEntity: DownloadEntity)

    @Query("SELECT * FROM download_entity ORDER BY id DESC")
    suspend fun getAll(): List<DownloadEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM download_entity WHERE id=:id")
    suspend fun getDownloadEntity(id: Long): DownloadEntity?

    @Query("SELECT * FROM download_entity WHERE del_from_history=0 ORDER BY id DESC")
    fun observeDownloadHistory(): Flow<List<DownloadEntity>>

    // 阻塞查询，不能在主线程调用
    @Query("SELECT * FROM download_entity WHERE del_from_history=0 ORDER BY id DESC")
    fun getDownloadHistory(): List<DownloadEntity>
}
