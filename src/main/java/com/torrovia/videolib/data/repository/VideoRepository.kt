/*
 * VideoRepository keeps in-memory caches of finished video, image and audio downloads, keyed by
 * row id, and backs them with rows in the Room download table. initVideos reads every row once and
 * puts finished items into per-folder flows and unfinished video and audio rows into the
 * downloading list. The add methods insert a row first and use the generated id as both the cache
 * key and the id inside the DownloadOptions they return. The video and audio completion callbacks
 * later reload that row and register a state object. Edits change the DownloadEntity shared with a
 * state object and write it back with update, and deletes either mark status -1 or remove the row,
 * depending on delFromHistory.
 */
package com.torrovia.videolib.data.repository

import android.net.Uri
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadController
import com.torrovia.videolib.core.DownloadItem
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.audio.AudioType
import com.torrovia.videolib.core.img.ImageItem
import com.torrovia.videolib.core.img.ImageType
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.core.task.DownloadOptions
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.room.DownloadEntity
import com.torrovia.videolib.data.room.DownloadEntityDao
import com.torrovia.videolib.data.room.LibDatabase
import com.torrovia.videolib.ext.ifNotEmpty
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.player.PlayHistoryState
import com.torrovia.videolib.player.audio.AudioPlayerEngine
import com.torrovia.videolib.pref.OptionsGet
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.update
import org.json.JSONObject
import kotlin.math.abs

object VideoRepository {
    /**
     * Holds only finished items, filled by initVideos, the completion callbacks and the create/add
     * methods, and emptied by the del methods. A concurrent map lets suspend writers and the plain
     * getters touch it from different threads without locking.
     */
    private val mapVideoState = ConcurrentHashMap<Long,VideoState>()
    private val mapImageState = ConcurrentHashMap<Long,ImageState>()
    private val mapAudioState = ConcurrentHashMap<Long,AudioState>()

    /**
     * The DAO is looked up on every call rather than kept in a field, so every query goes through
     * LibDatabase.getDatabase().
     */
    private fun getDao() : DownloadEntityDao {
        return LibDatabase.getDatabase().downloadDao()
    }

    /**
     * This runs when the object is first used, so the database must be openable at that moment.
     */
    val downloadHistoryFlow: Flow<List<DownloadEntity>> = getDao().observeDownloadHistory()


    /**
     * Each folder flow that has items gets its value set, not appended to, so a second call
     * replaces those lists instead of duplicating them.
     */
    suspend fun initVideos() {
        val all = getDao().getAll()
        val downloadingList = arrayListOf<DownloadItem>()
        val mapVideos = linkedMapOf<Long,MutableList<VideoState>>()
        val mapImages = linkedMapOf<Long,MutableList<ImageState>>()
        val mapAudios = linkedMapOf<Long,MutableList<AudioState>>()
        // A row's stored videoType string is checked against these name sets. Any name in neither
        // set is treated as a video.
        val collectImages = ImageType.entries.map { it.toName() }.toSet()
        val collectSound = AudioType.entries.map { it.toName() }.toSet()

        all.forEach { entity ->
            val videoType = entity.videoType
            // If getFolderState returns a folder whose id differs from the stored one, the row is
            // rewritten to that id so later loads and the flows agree.
            val folder = FolderRepository.getFolderState(entity.folderId)
            if (folder.id != entity.folderId) {
                entity.folderId = folder.id
                getDao().update(entity)
            }
            // status 1: download finished
            if (collectImages.contains(videoType)) {
                // Unfinished image rows are skipped entirely: they are neither cached nor queued.
                if (entity.status == 1) {
                    val imageState = ImageState(entity)
                    mapImageState[entity.id] = imageState
                    mapImages.getOrPut(folder.id){ mutableListOf() }.add(imageState)
                }
            } else if(collectSound.contains(videoType)) {
                if (entity.status == 1) {
                    val audioState = AudioState(entity)
                    mapAudioState[entity.id] = audioState
                    mapAudios.getOrPut(folder.id){ mutableListOf() }.add(audioState)
                } else {
                    // Unfinished audio rows are rebuilt as download items. A null result leaves
                    // the row out of the queue without any error.
                    DownloadController.toAudioDownloadItem(entity)?.let {
                        downloadingList.add(it)
                    }
                }
            } else {
                if (entity.status != 1) {
                    val downloadLocation = DownloadLocation.fromIntValue(entity.downloadLocation)
                    DownloadController.toDownloadItem(entity.id,entity.saveName,folder,downloadLocation)?.let {
                        if (it.item is VideoItem) {
                            // The link check is launched on IO and not awaited, so downloadingList
                            // is published before any check finishes.
                            ioLaunch { InitVideosLinkCheck(it.item, it).run() }
                        }
                        downloadingList.add(it)
                    }
                } else {
                    val videoState = VideoState(entity)
                    mapVideos.getOrPut(folder.id){ mutableListOf() }.add(videoState)
                    mapVideoState[entity.id] = videoState
                }
            }
        }

        // Only folders with at least one finished item get a new value. Folders with none keep
        // whatever list their flow already held.
        mapVideos.forEach {
            FolderRepository.getFolderState(it.key).videosFlow.value = it.value
        }

        mapImages.forEach {
            FolderRepository.getFolderState(it.key).imagesFlow.value = it.value
        }

        mapAudios.forEach {
            FolderRepository.getFolderState(it.key).audiosFlow.value = it.value
        }

        // The queue is set once, after the loop, so observers get the whole list in one emission.
        DownloadingData.downloadingList.value = downloadingList
    }

    /**
     * A value of 1 means setStatusDel removes the row outright; 0 means the row stays in history
     * with status -1.
     */
    fun buildDefaultDelFromHistoryValue(): Int {
        return if (!OptionsGet.isSaveDownloadHistory) 1 else 0
    }


    /**
     * Only the row is inserted here. The video enters mapVideoState when onCompleteVideo runs for
     * the returned downloadId.
     */
    suspend fun addNewDownload(videoItem: VideoItem, name:String,
                               folder: FolderState, location: DownloadLocation, uri: Uri?): DownloadOptions {
        val downloadItem = videoItem.getDownloadVideoItem()

        // Rows for downloads saved outside the app are filed under the root folder, while the
        // caller's folder still goes into the returned DownloadOptions.
        val tmpFolder =
            if (location == DownloadLocation.InApp) folder
            else FolderRepository.root

        val videoSourceUrl = videoItem.okUrl.url
        val videoType = videoItem.videoType.toName()
        // The id is 0 so the database assigns one. durationSec falls back to the item's duration
        // when the download variant reports 0; for example, 0 and 125 store 125.
        val entity = DownloadEntity(
            0, url = videoSourceUrl, saveName = name, folderId = tmpFolder.id, createTime = System.currentTimeMillis(),
            fileSize = downloadItem.fileSize, durationSec = if (downloadItem.durationSecond == 0L) videoItem.durationSecond else downloadItem.durationSecond,
            videoType = videoType, fromUrl = videoItem.okUrl.webUrl ?: videoItem.okUrl.url,
            delFromHistory = buildDefaultDelFromHistoryValue()
        )
        val downloadId = getDao().insert(entity)
        entity.id = downloadId

        val durationSecond = if (downloadItem.durationSecond == 0L) videoItem.durationSecond else downloadItem.durationSecond

        return DownloadOptions(downloadId = downloadId, folder, location, name, videoItem.videoType, uri, durationSecond)
    }

    /**
     * This follows the video path, except that the returned options carry VideoType.Mp4 whatever
     * the audio type is, along with the item's duration.
     */
    suspend fun addNewDownloadAudio(audioItem: AudioItem, name: String, folder: FolderState, location: DownloadLocation, uri: Uri?): DownloadOptions {
        //选择位置
        val tmpFolder =
            if (location == DownloadLocation.InApp) folder
            else FolderRepository.root

        val videoSourceUrl = audioItem.okUrl.url
        val videoType = audioItem.audioType.toName()
        val entity = DownloadEntity(
            0, url = videoSourceUrl, saveName = name, folderId = tmpFolder.id, createTime = System.currentTimeMillis(),
            fileSize = audioItem.fileSize, durationSec = audioItem.duration,
            videoType = videoType, fromUrl = audioItem.okUrl.webUrl ?: audioItem.okUrl.url,
            delFromHistory = buildDefaultDelFromHistoryValue()
        )
        val downloadId = getDao().insert(entity)
        entity.id = downloadId

        return DownloadOptions(downloadId = downloadId, folder, location, name, VideoType.Mp4, uri, audioItem.duration)
    }


    /**
     * Image rows are inserted with status 1 and are cached and appended to the folder flow at
     * once, so images have no separate completion step. A non-null delFromHistory overrides the
     * option-based default.
     */
    suspend fun addNewDownloadImage(imageItem: ImageItem, name: String, folder: FolderState, location: DownloadLocation, uri: Uri?, delFromHistory: Int? = null): ImageState {
        val videoSourceUrl = imageItem.okUrl.url
        val videoType = imageItem.imageType.toName()
        val entity = DownloadEntity(
            0, url = videoSourceUrl, saveName = name, folderId = folder.id, createTime = System.currentTimeMillis(),
            fileSize = imageItem.fileSize,
            durationSec = 0,
            videoType = videoType, fromUrl = imageItem.okUrl.webUrl ?: imageItem.okUrl.url,
            status = 1,
            downloadLocation = location.intValue,
            locationUri = uri?.toString(),
            width = imageItem.width,
            height = imageItem.height,
            delFromHistory = delFromHistory ?: buildDefaultDelFromHistoryValue()
        )
        val downloadId = getDao().insert(entity)
        entity.id = downloadId

        val imageState = ImageState(entity)
        mapImageState[downloadId] = imageState

        // Unlike addNewDownload, both the row and the flow use the passed folder even when
        // location is not InApp.
        val mutableStateFlow = FolderRepository.getFolderState(folder.id).imagesFlow
        mutableStateFlow.update { it + imageState }

        // The sort runs on the main thread after the new state is already in the flow.
        withMain { AddNewDownloadImageSort().run() }

        // The last image folder is remembered only for in-app saves, while the last location is
        // stored on every call.
        if (location == DownloadLocation.InApp) {
            OptionsGet.setLastFolderImage(folder)
        }
        OptionsGet.setLastLocationImage(location)

        return imageState
    }

    /**
     * The row is inserted as finished, the temporary file is copied over the state's audio file,
     * and only then is the state added to the flow. If copyTo throws, the row is already inserted
     * and cached but the flow is left unchanged.
     */
    suspend fun createNewAudioState(audioItem: AudioItem, tmp: File, name: String,
                                    folder: FolderState,
                                    location: DownloadLocation, uri: Uri?,
                                    delFromHistory: Int): AudioState {
        val videoSourceUrl = audioItem.okUrl.url
        val videoType = audioItem.audioType.toName()
        val entity = DownloadEntity(
            0, url = videoSourceUrl, saveName = name, folderId = folder.id, createTime = System.currentTimeMillis(),
            fileSize = audioItem.fileSize,
            durationSec = audioItem.duration,
            videoType = videoType, fromUrl = audioItem.okUrl.webUrl ?: audioItem.okUrl.url,
            status = 1,
            downloadLocation = location.intValue,
            locationUri = uri?.toString(),
            delFromHistory = delFromHistory
        )
        val downloadId = getDao().insert(entity)
        entity.id = downloadId

        val audioState = AudioState(entity)
        mapAudioState[downloadId] = audioState

        //先 copy 再改变 改变状态
        tmp.copyTo(audioState.getAudioFile(), true)

        val mutableStateFlow = FolderRepository.getFolderState(folder.id).audiosFlow
        mutableStateFlow.update { it + audioState }

        withMain { CreateNewAudioStateSort().run() }

        return audioState
    }

    /**
     * This scans every cached video of the same type. A match is either an identical source url,
     * or the same fromUrl with durations within one second and a stored height equal to quality.
     * For example, 120s against 121s at 720 and 720 matches, but 119s against 121s gives 2 and
     * does not. If several match, which id comes back depends on map iteration order.
     */
    fun isDownloadedAndGetId(videoItem: VideoItem): Long? {
        mapVideoState.forEach { (_, value) ->
            if (value.videoType == videoItem.videoType) {
                if (value.downloadEntity.url == videoItem.okUrl.url) {
                    return value.downloadEntity.id
                } else if (value.fromUrl == videoItem.fromUrl) {
                    val sub = abs(value.durationSec -  videoItem.durationSecond)
                    if (sub <= 1L) {
                        if (value.height.toInt() == videoItem.quality) {
                            return value.id
                        }
                    }
                }
            }
        }
        return null
    }


    private suspend fun getDownloadEntity(id: Long): DownloadEntity? {
        return getDao().getDownloadEntity(id)
    }

    /**
     * This returns null both for unknown ids and for downloads that have not finished.
     */
    fun getVideoState(id: Long): VideoState? {
        return mapVideoState[id]
    }


    fun getAudioState(id: Long): AudioState? {
        return mapAudioState[id]
    }


    /**
     * 下载结束 结束下载需要做的事情
     */
    suspend fun onCompleteVideo(downloadId: Long) {
        // The row is reread so the state picks up values written before completion, such as those
        // from saveVideoInfoOnCompleted. A missing row does nothing.
        val downloadEntity = getDao().getDownloadEntity(downloadId)
        if (downloadEntity !=null) {
            val videoState = VideoState(downloadEntity)
            mapVideoState[downloadEntity.id] = videoState
            withMain { OnCompleteVideoAdd(downloadEntity, videoState).run() }
        }
    }



    /**
     * The size is measured from the file and written with status 1 through saveVideoInfo. Because
     * that JSON has no other keys, width, height, frameRate, codec, bitRate and format are stored
     * as 0 or empty.
     */
    suspend fun onCompleteAudio(downloadId: Long) {
        val downloadEntity = getDao().getDownloadEntity(downloadId)?:return
        val audioState = AudioState(downloadEntity)
        mapAudioState[downloadEntity.id] = audioState

        val calFileSize = audioState.calFileSize()
        audioState.fileSize = calFileSize
        val jsonObjectInfo = JSONObject()
        jsonObjectInfo.put("file_size", calFileSize)
        jsonObjectInfo.put("status", 1)
        saveVideoInfo(downloadEntity,jsonObjectInfo)

        withMain { OnCompleteAudioAdd(downloadEntity, audioState).run() }
    }



    /**
     * These overloads only rewrite the row. They do not move the state between folder flows.
     */
    suspend fun changeFolderId(videoState: VideoState, folderId: Long) {
        videoState.downloadEntity.folderId = folderId
        getDao().update(videoState.downloadEntity)
    }

    suspend fun changeFolderId(imageState: ImageState, folderId: Long) {
        imageState.downloadEntity.folderId = folderId
        getDao().update(imageState.downloadEntity)
    }

    suspend fun changeFolderId(audioState: AudioState, folderId: Long) {
        audioState.downloadEntity.folderId = folderId
        getDao().update(audioState.downloadEntity)
    }

    /**
     * This id-based variant reads the row fresh, so it also works for downloads not yet cached. It
     * skips the write when the folder is unchanged.
     */
    suspend fun changeFolderId(downloadId: Long, folderId: Long) {
        val downloading = getDownloadEntity(downloadId)?:return
        if (downloading.folderId == folderId)
            return
        downloading.folderId = folderId
        getDao().update(downloading)
    }

    suspend fun reName(videoState: VideoState, newName:String) {
        videoState.downloadEntity.saveName = newName
        getDao().update(videoState.downloadEntity)
    }

    suspend fun reName(imageState: ImageState, newName:String) {
        imageState.downloadEntity.saveName = newName
        getDao().update(imageState.downloadEntity)
    }

    suspend fun reName(audioState: AudioState, newName:String) {
        audioState.downloadEntity.saveName = newName
        getDao().update(audioState.downloadEntity)
    }

    /**
     * This reads the row by id and skips the write when the name is already the same.
     */
    suspend fun reName(downloadId: Long, newName: String) {
        val downloading = getDownloadEntity(downloadId)?:return
        if (downloading.saveName == newName)
            return
        downloading.saveName = newName
        getDao().update(downloading)
    }

    /**
     * After the row is written, its fields are copied into the observable state on the main
     * thread. An unknown type name keeps the current videoType, and a row without a location
     * leaves locationUri null.
     */
    suspend fun saveVideoInfo(videoState: VideoState, videoInfo: JSONObject) {
        val downloadEntity = videoState.downloadEntity
        saveVideoInfo(downloadEntity, videoInfo)
        //更新
        withMain {
            videoState.fileSize = downloadEntity.fileSize
            videoState.width = downloadEntity.width
            videoState.height = downloadEntity.height
            videoState.durationSec = downloadEntity.durationSec
            videoState.videoType = VideoType.fromName(downloadEntity.videoType) ?: videoState.videoType
            videoState.locationUri = downloadEntity.locationUri?.let { Uri.parse(it) }
        }
    }

    /**
     * When locationUri is null nothing is saved, including fileSize.
     */
    suspend fun saveLocationUriAndFileSize(audioState: AudioState) {
        audioState.locationUri?.let {
            audioState.downloadEntity.locationUri = it.toString()
            audioState.downloadEntity.fileSize = audioState.fileSize
            getDao().update(audioState.downloadEntity)
        }
    }

    /**
     * Completion time overwrites createTime, so finished downloads are dated when they end, not
     * when they were queued.
     */
    suspend fun saveVideoInfoOnCompleted(downloadId: Long, videoInfo: JSONObject) {
        val downloadState = getDownloadEntity(downloadId) ?:return
        downloadState.createTime = System.currentTimeMillis()
        saveVideoInfo(downloadState,videoInfo)
    }

    /**
     * Missing keys read as 0 or an empty string. width, height, frameRate, codec, bitRate and
     * format are always overwritten. fileSize changes only when it is above 0, videoType and
     * locationUri only when non-empty, and status only when the key exists.
     */
    private suspend fun saveVideoInfo(downloadState: DownloadEntity, videoInfo: JSONObject) {
        val height = videoInfo.optLong("height")
        val width = videoInfo.optLong("width")
        val frameRate = videoInfo.optString("frame_rate")
        val codec = videoInfo.optString("codec")
        val bitRate = videoInfo.optString("bit_rate")
        val format = videoInfo.optString("format")
        val fileSize = videoInfo.optLong("file_size")
        val locationUri = videoInfo.optString("location_uri")
        val videoType = videoInfo.optString("video_type")
        if (videoInfo.has("status")) {
            downloadState.status = videoInfo.optInt("status")
        }
        if (videoType.isNotEmpty())
            downloadState.videoType = videoType

        downloadState.width = width
        downloadState.height = height
        downloadState.frameRate = frameRate
        downloadState.codec = codec
        downloadState.bitRate = bitRate
        downloadState.format = format
        if (fileSize > 0L)
            downloadState.fileSize = fileSize

        locationUri.ifNotEmpty {
            downloadState.locationUri = locationUri
        }

        try {
            // duration_sec is parsed as a float and truncated, so "12.9" stores 12. An unparsable
            // value is printed and skipped, and the row is still updated below.
            val durationSec = videoInfo.optString("duration_sec")
            if (durationSec.isNotEmpty()) {
                downloadState.durationSec = durationSec.toFloat().toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        getDao().update(downloadState)
    }


    /**
     * This inserts a finished row sized from tmp.length() with duration 0 and caches it. It does
     * not add the state to any folder flow or move tmp.
     */
    suspend fun createNewVideo(tmp: File, name: String,  videoType: VideoType,
                               folderId: Long,
                               url: String, fromUrl: String, delFromHistory: Int): VideoState {
        val nowTime = System.currentTimeMillis()
        val fileSize = tmp.length()
        val entity = DownloadEntity(
            0, url = url, saveName = name, folderId = folderId, createTime = nowTime,
            fileSize = fileSize,
            durationSec = 0,
            videoType = videoType.toName(), fromUrl = fromUrl,
            status = 1,
            delFromHistory = delFromHistory
        )

        val downloadId = getDao().insert(entity)
        entity.id = downloadId
        val videoState = VideoState(entity)

        mapVideoState[downloadId] = videoState
        return videoState
    }



    /**
     * The row is marked or removed first, then any radar work is stopped and the video is dropped
     * from the cache and play history. Folder flows are not changed here.
     */
    suspend fun delVideo(videoState: VideoState) {
        val downloadEntity = videoState.downloadEntity
        setStatusDel(downloadEntity)

        videoState.radarItem.value?.stopAll()

        //视频数组有的时候移除
        mapVideoState.remove(videoState.downloadEntity.id)
        PlayHistoryState.remove(videoState)
    }

    suspend fun delImage(imageState: ImageState) {
        val downloadEntity = imageState.downloadEntity
        setStatusDel(downloadEntity)

        mapImageState.remove(imageState.downloadEntity.id)
    }



    suspend fun delAudio(audioState: AudioState) {
        val downloadEntity = audioState.downloadEntity
        setStatusDel(downloadEntity)

        mapAudioState.remove(audioState.downloadEntity.id)

        // The player is stopped only when the deleted state is the one it currently holds.
        if (AudioPlayerEngine.currentAudioState == audioState) {
            withMain { DelAudioStop().run() }
        }
    }



    /**
     * A row already marked deleted (-1) is removed for good. Otherwise the entity's own
     * delFromHistory() is called, and this method makes no DAO write in that branch.
     */
    suspend fun setStatusHistoryDel(downloadEntity: DownloadEntity) {
        // status -1: deleted
        if (downloadEntity.status == -1) {
            getDao().delete(downloadEntity)
        } else {
            downloadEntity.delFromHistory()
        }
    }

    /**
     * Rows already flagged 1 are skipped. Every other history row goes through
     * setStatusHistoryDel.
     */
    suspend fun setStatusHistoryDelAll() {
        getDao().getDownloadHistory().forEach {
            if (it.delFromHistory != 1)
                setStatusHistoryDel(it)
        }
    }

    /**
     * With the flag at 1 the row is deleted. Otherwise status -1 hides it from the library but
     * keeps it for history, where setStatusHistoryDel can later remove it.
     */
    suspend fun setStatusDel(downloadEntity: DownloadEntity) {
        if (downloadEntity.delFromHistory == 1) {
            getDao().delete(downloadEntity)
        } else {
            downloadEntity.status = -1
            getDao().update(downloadEntity)
        }
    }

    suspend fun delDownloading(downloadId: Long) {
        getDownloadEntity(downloadId)?.let {
            setStatusDel(it)
        }
    }

    /**
     * The value is written as given, with no check against the 1 and -1 meanings used elsewhere.
     */
    suspend fun saveStatus(downloadID: Long, intValue: Int) {
        getDownloadEntity(downloadID)?.let {
            it.status = intValue
            getDao().update(it)
        }
    }

    /**
     * The state is updated on the main thread before the position, in seconds, is persisted.
     */
    suspend fun onSavePos(videoState: VideoState, posSec: Long) {
        withMain { OnSavePos(videoState, posSec).run() }
        videoState.downloadEntity.position = posSec
        getDao().update(videoState.downloadEntity)
    }


    /**
     * The in-memory size changes first and the row second, so a failed update leaves the two out
     * of step until the next load.
     */
    suspend fun onSaveVideoSize(videoState: VideoState, width: Long, height: Long) {
        withMain { OnSaveVideoSize(videoState, width, height).run() }
        RR.i("onSaveVideoSize新的视频尺寸:$width"  + "x" +  height)
        videoState.downloadEntity.width = width
        videoState.downloadEntity.height = height
        getDao().update(videoState.downloadEntity)
    }

    suspend fun onSavePos(audioState: AudioState, posSec: Long, durationSec: Long) {
        withMain { OnSavePosAudio(audioState, posSec, durationSec).run() }

        audioState.downloadEntity.position = posSec
        getDao().update(audioState.downloadEntity)
    }

    /**
     * Each onView overload updates the state on the main thread, then stores isView as 1.
     */
    suspend fun onView(videoState: VideoState) {
        withMain { OnViewVideo(videoState).run() }
        videoState.downloadEntity.isView = 1

        getDao().update(videoState.downloadEntity)
    }

    suspend fun onView(audioState: AudioState) {
        withMain { OnViewAudio(audioState).run() }
        audioState.downloadEntity.isView = 1

        getDao().update(audioState.downloadEntity)
    }

    suspend fun onView(imageState: ImageState) {
        withMain { OnViewImage(imageState).run() }
        imageState.downloadEntity.isView = 1

        getDao().update(imageState.downloadEntity)
    }

}
