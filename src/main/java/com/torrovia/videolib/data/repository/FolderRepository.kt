/*
 * Keeps an in-memory tree of FolderState objects that mirrors the folder table, with ids mapped to
 * states and a fixed root. initModel must run first: it loads every folder, attaches each one to
 * its parent's subfolder flow, then loads videos, computes sizes and sorts on the main thread,
 * loads subtitles and starts downloads. Create, move, delete, rename and lock all write the Folder
 * entity through the DAO. Of these, only create and delete change the id map, and only create
 * changes a parent's subfolder list.
 */
package com.torrovia.videolib.data.repository

import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.room.Folder
import com.torrovia.videolib.data.room.LibDatabase
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.SortMethod
import kotlinx.coroutines.flow.update

/**
 * 向外暴露的是 FolderState，而对应每个 FolderState 都绑定了 Folder的实体对象，可以在 FolderState 的初始化参数中设置
 */
object FolderRepository {
    /**
     * Root has id 0 and is never put into mapFolder. getFolderState falls back to it for any
     * unknown id.
     */
    val root = FolderState(Folder(0, LangState.getString(R.string.root_folder)))

    private val mapFolder = mutableMapOf<Long, FolderState>()


    suspend fun initModel() {
        val time1 = System.currentTimeMillis()

        val folders = LibDatabase.getDatabase().folderDao().getAll()

        //第一次，创建所有的 FolderState 对象，并放入 map 中
        folders.forEach {
            mapFolder[it.id] = FolderState(it)
        }
        //第二次，把 FolderState 对象按 父 Folderid 关联到 subFolder 的 mutableList 中
        //把同一个文件层级下的，放在一个分组，Long 代表的不是 FolderState 的,而是其父 FolderId

        val group = mutableMapOf<Long, MutableList<FolderState>>()

        mapFolder.values.forEach {
            // Uses the resolved state's id rather than the raw parentId, so a parentId of 0 or of
            // an unloaded folder groups the folder under root.
            val parentAllId = getFolderState(it.folder.parentId).id //把父 子 关系保存到 group
            group.getOrPut(parentAllId) { mutableListOf() }.add(it)
        }

        // Each parent's subfolder list is replaced whole by its group. Parents with no children
        // keep the flow's starting value.
        group.forEach { (key, fs) ->
            getFolderState(key).subFoldersFlow.update {
                fs
            }
        }
        //第三次，把每个 folder 下的视频找出来
        VideoRepository.initVideos()


        //然后计算各种容量 和 再次整理好 folderStat 下的文件
        withMain {
            // Sizes and sort order depend on videos, so this must come after initVideos.
            FolderState.calAndSort()
        }

        SubsRepository.initSubs()

        DownloadController.startAllForStartApp() //启动下载

        val time2 = System.currentTimeMillis()

        RR.i("文件夹以及视频初始化成功，耗时:${time2 - time1}ms")
    }

    suspend fun createNewFolder(folderName: String, parentFolder: FolderState): FolderState {
        val folder = Folder(name = folderName, parentId = parentFolder.id)
        // The row id returned by the insert is set before building the state, so the map key and
        // the state's id match.
        val curFolderId = LibDatabase.getDatabase().folderDao().insert(folder) //插入folder表中，并获取到新插入的folderId
        folder.id = curFolderId
        val curFolderState = FolderState(folder)
        mapFolder[folder.id] = curFolderState

        withMain {
            parentFolder.addFolder(curFolderState)
        }

        return curFolderState
    }

    suspend fun changeParent(folderState: FolderState, destFolderState: FolderState) {
        // Only the entity and its row change. No subFoldersFlow list is edited here.
        folderState.folder.parentId = destFolderState.id
        LibDatabase.getDatabase().folderDao().update(folderState.folder)
    }

    suspend fun delFolder(folderState: FolderState) {
        LibDatabase.getDatabase().folderDao().delete(folderState.folder)
        mapFolder.remove(folderState.id)
    }

    suspend fun reName(folderState: FolderState, newName: String) {
        folderState.folder.name = newName
        LibDatabase.getDatabase().folderDao().update(folderState.folder)
    }


    /**
     * Walks depth-first, sorting this folder's files, videos, images and subfolders, then
     * recursing into the already sorted children.
     */
    fun sortAll(root: FolderState) {
        root.sortFiles() //排序 视频和图片
        root.videosFlow.update {
            // sortCommon sorts a mutable copy in place, and that copy becomes the new flow value.
            val l = it.toMutableList()
            root.sortCommon(l)
            l
        }
        root.imagesFlow.update {
            val l = it.toMutableList()
            root.sortCommon(l)
            l
        }

        root.sortFolders() //排序 文件夹

        root.subFoldersFlow.value.forEach { subFolder ->
            sortAll(subFolder)
        }
    }

    fun getFolderState(id: Long): FolderState {
        //找不到对应 id 时返回根目录
        return mapFolder[id] ?: root
    }

    /**
     * 根据设置的排序方式，获取对应的数据
     */
    private fun getValueBySort(folderState: FolderState): Long {
        return when (OptionsGet.sortMethod) {
            SortMethod.Default -> folderState.id
            SortMethod.FileSize -> folderState.fileSizeTotal
            // Folders have no duration, so Duration sorting falls back to id, the same as Default.
            SortMethod.Duration -> folderState.id //文件夹没有播放时间
            else -> 0
        }
    }

    private fun getValueBySort(videoState: VideoState): Long {
        return when (OptionsGet.sortMethod) {
            SortMethod.Default -> videoState.id
            SortMethod.FileSize -> videoState.fileSize
            SortMethod.Duration -> videoState.durationSec
            else -> 0
        }
    }

    fun lockFolder(folderState: FolderState) {
        // The flag changes in memory at once, but the database write runs later in ioLaunch, so
        // this returns before the write is saved.
        folderState.folder.lock = 1
        ioLaunch {
            LibDatabase.getDatabase().folderDao().update(folderState.folder)
        }
    }

    fun unLockFolder(folderState: FolderState) {
        folderState.folder.lock = 0
        ioLaunch {
            LibDatabase.getDatabase().folderDao().update(folderState.folder)
        }
    }

}
