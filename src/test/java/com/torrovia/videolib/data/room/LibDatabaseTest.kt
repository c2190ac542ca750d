/*
 * Tests the Room daos directly: the download history queries, getAll order and delete, then folder
 * insert, update and delete. Rows are filtered by the ids inserted here, so rows left by other
 * tests do not change the lists.
 */
package com.torrovia.videolib.data.room

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibDatabaseTest {
    /**
     * Id 0 lets insert assign a new id, which the tests write back onto the entity.
     */
    private fun row(name: String, delFromHistory: Int = 0) = DownloadEntity(
        0, url = "http://127.0.0.1/$name.mp4", saveName = name, folderId = 0, createTime = 1L,
        fileSize = 10, durationSec = 2, videoType = "Mp4", fromUrl = "http://127.0.0.1/",
        delFromHistory = delFromHistory
    )

    @Test fun historyLeavesOutRowsHiddenFromItNewestFirst() = runBlocking {
        val dao = LibDatabase.getDatabase().downloadDao()
        // b is hidden through the field at insert; d is hidden afterwards by delFromHistory.
        val rows = listOf(row("a"), row("b", delFromHistory = 1), row("c"), row("d"))
        rows.forEach { it.id = dao.insert(it) }
        // Called after the id is set; the stored row read back below shows the change reached the
        // database.
        rows[3].delFromHistory()
        val ids = rows.map { it.id }.toSet()
        fun names(list: List<DownloadEntity>) = list.filter { it.id in ids }.map { it.saveName }

        // The blocking query runs on IO; all rows share createTime 1, and the history leaves out b
        // and d, giving c before a.
        assertEquals(listOf("c", "a"), names(withContext(Dispatchers.IO) { dao.getDownloadHistory() }))
        assertEquals(listOf("c", "a"), names(dao.observeDownloadHistory().first()))
        // getAll keeps the hidden rows, still newest first.
        assertEquals(listOf("d", "c", "b", "a"), names(dao.getAll()))
        assertEquals(1, dao.getDownloadEntity(rows[3].id)?.delFromHistory)
        dao.delete(rows[0])
        assertNull(dao.getDownloadEntity(rows[0].id))
    }

    @Test fun folderInsertUpdateDelete() = runBlocking {
        val dao = LibDatabase.getDatabase().folderDao()
        val folder = Folder(name = "films", parentId = 0)
        folder.id = dao.insert(folder)
        folder.name = "movies"
        folder.lock = 1
        dao.update(folder)
        // Folder equality covers id, name, parent id and lock, so the stored row must carry both
        // updates.
        assertEquals(Folder(folder.id, "movies", 0, 1), dao.getAll().single { it.id == folder.id })
        dao.delete(folder)
        assertEquals(null, dao.getAll().find { it.id == folder.id })
    }
}
