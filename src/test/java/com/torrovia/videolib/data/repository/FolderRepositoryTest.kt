/*
 * Exercises FolderRepository and VideoRepository against the app's Room database under
 * Robolectric. Each test makes folders with createNewFolder, inserts DownloadEntity rows through
 * the dao, calls the repositories, then checks both the in-memory flows of FolderState and the
 * stored rows, reloading with initVideos or initModel to show that the change survives a fresh
 * load. The main dispatcher is set to Unconfined so work sent to Main runs inline inside
 * runBlocking.
 */
package com.torrovia.videolib.data.repository

import com.torrovia.videolib.core.awaitStartUpLoads
import com.torrovia.videolib.data.room.DownloadEntity
import com.torrovia.videolib.data.user_action.video.VideoMenuAction
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import com.torrovia.videolib.data.room.LibDatabase
import com.torrovia.videolib.entity.DlStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class FolderRepositoryTest {
    /**
     * A getter, so each use asks getDatabase again rather than holding one dao.
     */
    private val dao get() = LibDatabase.getDatabase().downloadDao()

    /**
     * Unconfined runs main-dispatched work on the calling thread, so flows are updated before the
     * next assertion reads them.
     */
    @Before fun mainInline() { awaitStartUpLoads(); Dispatchers.setMain(Dispatchers.Unconfined) }
    /**
     * Restores the real main dispatcher so later test classes are not affected.
     */
    @After fun mainBack() = Dispatchers.resetMain()

    /**
     * Inserts with id 0 and writes the generated id back onto the entity, so callers can look the
     * row up by e.id.
     */
    private suspend fun insert(name: String, folderId: Long, status: Int): DownloadEntity {
        val e = DownloadEntity(
            0, url = "http://127.0.0.1/$name.mp4", saveName = name, folderId = folderId,
            createTime = 1L, fileSize = 10, durationSec = 2, videoType = "mp4",
            fromUrl = "http://127.0.0.1/", status = status
        )
        e.id = dao.insert(e)
        return e
    }

    @Test fun finishedDownloadBecomesVideoInItsFolder() = runBlocking {
        val folder = FolderRepository.createNewFolder("films", FolderRepository.root)
        val e = insert("clip", folder.id, DlStatus.Downloading.intValue)

        // The completion info carries a file_size of 2048, which is the size asserted below, not
        // the 10 the row was inserted with.
        VideoRepository.saveVideoInfoOnCompleted(e.id, JSONObject().put("status", 1).put("file_size", 2048))
        VideoRepository.onCompleteVideo(e.id)

        val video = folder.videosFlow.value.single()
        assertEquals(e.id, video.id)
        assertEquals(2048L, video.fileSize)
        // The row, inserted as Downloading, must now be stored as Complete.
        assertEquals(DlStatus.Complete.intValue, dao.getDownloadEntity(e.id)!!.status)
        assertEquals(1, folder.videoCount)
        // Loaded again from the database, it is still the one video of that folder.
        VideoRepository.initVideos()
        assertEquals(listOf(e.id), folder.videosFlow.value.map { it.id })
    }

    @Test fun folderCreateRenameMoveDeleteKeepItems() = runBlocking {
        val parent = FolderRepository.createNewFolder("parent", FolderRepository.root)
        val child = FolderRepository.createNewFolder("child", parent)
        assertEquals(listOf(child), parent.subFoldersFlow.value)
        val e = insert("clip", child.id, DlStatus.Complete.intValue)

        FolderRepository.reName(child, "renamed")
        FolderRepository.changeParent(child, FolderRepository.root)
        // Reloads so the checks below read state rebuilt from storage.
        FolderRepository.initModel()
        // Looked up again by id after the reload instead of reusing child.
        val moved = FolderRepository.getFolderState(child.id)
        assertEquals("renamed", moved.folderName)
        assertTrue(moved in FolderRepository.root.subFoldersFlow.value)
        assertTrue(FolderRepository.getFolderState(parent.id).subFoldersFlow.value.isEmpty())
        // The video moves with its folder.
        assertEquals(listOf(e.id), moved.videosFlow.value.map { it.id })

        // Items of a deleted folder fall back to the root, and their rows follow.
        FolderRepository.delFolder(moved)
        FolderRepository.initModel()
        assertTrue(e.id in FolderRepository.root.videosFlow.value.map { it.id })
        // A folderId of 0 in the stored row is what this test expects for the root.
        assertEquals(0L, dao.getDownloadEntity(e.id)!!.folderId)
    }

    @Test fun deletedVideoLeavesFolderAndFilesButStaysInHistory() = runBlocking {
        val folder = FolderRepository.createNewFolder("films", FolderRepository.root)
        val e = insert("clip", folder.id, DlStatus.Complete.intValue)
        VideoRepository.onCompleteVideo(e.id)
        val video = folder.videosFlow.value.single()
        // A directory and thumb file exist so the test can show that onDel removes them.
        video.thisDir.mkdirs()
        video.defaultThumbFile.writeText("x")

        val done = CompletableDeferred<Unit>()
        // onDel reports through the callback; awaiting the deferred holds the assertions until it
        // has run.
        VideoMenuAction.onDel(video) { done.complete(Unit) }
        done.await()

        assertTrue(folder.videosFlow.value.isEmpty())
        assertFalse(video.thisDir.exists())
        // The row is kept with Delete status rather than removed, which is why it still appears in
        // the history.
        assertEquals(DlStatus.Delete.intValue, dao.getDownloadEntity(e.id)!!.status)
        assertTrue(e.id in VideoRepository.downloadHistoryFlow.first().map { it.id })
    }
}
