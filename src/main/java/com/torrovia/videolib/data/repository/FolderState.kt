/*
 * Holds the in-memory state of one folder in a folder tree: observable lists of its own videos,
 * images, audios and child folders, plus Compose state for counts, selection and lock. The filter
 * methods read the global filter settings in FolderAction, filter copies of those lists, and store
 * the results in the filter*Flow fields, or null when no filter is set; the *Combine flows and
 * *List getters then choose the filtered list whenever one exists. Each add or remove call with
 * isSort true runs the companion calAndSort, which recomputes totals for the whole tree from
 * FolderRepository.root, re-sorts it, and re-filters FolderAction.currentFolderState, in that
 * order. Within this class, allFiles is written only by sortFiles, which merges the three media
 * lists. Recursive helpers walk subFoldersFlow to gather deep contents, checked selections and
 * lock state.
 */
package com.torrovia.videolib.data.repository

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.torrovia.videolib.RR
import com.torrovia.videolib.components.downloaded.filter.CreateTimeEnum
import com.torrovia.videolib.components.downloaded.filter.DurationEnum
import com.torrovia.videolib.components.downloaded.filter.FileSizeEnum
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.components.downloaded.filter.QualityEnum
import com.torrovia.videolib.core.folder_password.LockMethod
import com.torrovia.videolib.core.folder_password.VerifyKit
import com.torrovia.videolib.data.room.Folder
import com.torrovia.videolib.data.user_action.folder.FilterName
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.kit.UrlKit
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.SortMethod

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update

/**
 * A plain class with no equals override, so == between FolderState instances compares identity;
 * contains and removeFolder depend on that.
 */
class FolderState(
    val folder: Folder,
) {
    /**
     * Fixed from the folder record; the Default and Duration folder sorts order by it.
     */
    val id:Long = folder.id
    /**
     * Copied once from folder and mutable; nothing in this class keeps it in step with
     * folder.parentId afterwards.
     */
    var parentId:Long = folder.parentId

    /**
     * Merged own videos, images and audios, not recursive; it is filled by sortFiles rather than
     * by the add/remove methods, so it lags until a sort runs.
     */
    val allFiles: MutableStateFlow<List<DownloadState>> = MutableStateFlow(listOf())//本文件夹
    /**
     * Add and remove replace this list with a new one instead of mutating it, so collectors see
     * each change.
     */
    val videosFlow: MutableStateFlow<List<VideoState>> = MutableStateFlow(listOf())//本文件夹
    val imagesFlow: MutableStateFlow<List<ImageState>> = MutableStateFlow(listOf())//本文件夹
    val audiosFlow: MutableStateFlow<List<AudioState>> = MutableStateFlow(listOf())//本文件夹
    /**
     * Every recursive walk in this class descends through this list.
     */
    val subFoldersFlow: MutableStateFlow<List<FolderState>> = MutableStateFlow(listOf())//子文件夹

    //filter过滤之后得到的值
    val filterFilesFlow: MutableStateFlow<List<DownloadState>?> = MutableStateFlow(null)//null: 表示未过滤
    /**
     * As with filterFilesFlow, null means no filter is active, while an empty list means a filter
     * is active and nothing matched.
     */
    val filterVideosFlow: MutableStateFlow<List<VideoState>?> = MutableStateFlow(null)//null: 表示未过滤
    val filterImagesFlow: MutableStateFlow<List<ImageState>?> = MutableStateFlow(null)//null: 表示未过滤
    val filterAudiosFlow: MutableStateFlow<List<AudioState>?> = MutableStateFlow(null)//null: 表示未过滤

    /**
     * One scroll state per folder instance, so each folder keeps its own list position while the
     * instance lives.
     */
    val listState = LazyListState()

    /**
     * Emits the filtered images when a filter is set and the full list otherwise; both sources are
     * StateFlows, so a collector gets a value at once and a new one whenever either changes.
     */
    val imagesCombine = filterImagesFlow
        .combine(imagesFlow) { filtered, all ->
            val result = filtered ?: all

            result
        }

    /**
     * Same null-means-unfiltered choice as imagesCombine, applied to the merged allFiles list.
     */
    val allFilesCombine = filterFilesFlow
        .combine(allFiles) { filtered, all ->
            val result = filtered ?: all

            result
        }

    /**
     * Compose state seeded from the record; Name sorting of folders and containsSameFolderName
     * read this field, not folder.name.
     */
    var folderName by mutableStateOf(folder.name)
    var isChecked by mutableStateOf(false)
    /**
     * Raw lock flag from the record; isLock treats only the value 1 as locked.
     */
    var isLockInt by mutableIntStateOf(folder.lock)
    //包含所有子目录的文件总大小
    var fileSizeTotal by mutableLongStateOf(0)
    //包括所有子目录的视频，图片，音频算总数
    var videoCount by mutableIntStateOf(0)
    /**
     * Like videoCount, these are written only by calFolderV2 and include all descendants: a folder
     * with 2 images and a child with 3 holds 5.
     */
    var imageCount by mutableIntStateOf(0)
    var audioCount by mutableIntStateOf(0)

    //包括所有子目录的视频，图片，音频算总未读数
    var unReadCountVideo by mutableIntStateOf(0)
    /**
     * Unread means isView is false; calFolderV2 fills all three counts recursively.
     */
    var unReadCountAudio by mutableIntStateOf(0)
    var unReadCountImage by mutableIntStateOf(0)
    /**
     * Compose recomputes this sum whenever any of the three unread counts changes.
     */
    val unReadCountTotal by derivedStateOf { unReadCountVideo + unReadCountAudio + unReadCountImage}
    /**
     * Counts direct children only, unlike the recursive counts above: 2 videos, 1 image and 1
     * subfolder give 4, however deep that subfolder goes.
     */
    var sunCount by mutableIntStateOf(0)// videos+subFolder+images+audios
    /**
     * Counts distinct media kinds in the subtree, from 0 to 3; videoCount 3, imageCount 0 and
     * audioCount 2 give 2.
     */
    val mediaCount by derivedStateOf {//只算视频，图片，音频，有几种媒体类型就是几
        var count = if (videoCount > 0) 1 else 0
        if(imageCount > 0) count++
        if (audioCount > 0) count++

        count
    }
    /**
     * Set only by calCheckCount, so it stays at its old value until that runs after a selection
     * change.
     */
    var checkedCount by mutableIntStateOf(0)//只计算当前文件夹中被选中的文件和子文件夹的数量

    //文件夹是否处于锁定状态
    var isLock = derivedStateOf {
        // Locked only when the flag is 1 and VerifyKit has a lock method set; with LockMethod.NONE
        // every folder reads as unlocked. isLock is a State object rather than a delegate, so
        // readers use isLock.value.
        isLockInt == 1 && VerifyKit.lockMethod != LockMethod.NONE
    }

    /**
     * Removes from list, in place, every item that fails any active filter, and returns that same
     * list, so callers pass a copy to keep the flows untouched. Filters run in
     * FolderAction.filterList order and combine as AND. filterCate names one filter to skip, so
     * the result shows what would match if that filter were cleared; null skips none. Only
     * downloadEntity fields and the runtime subtype are read, so it works for any DownloadState.
     */
    fun <T : DownloadState> calFilterCommon(filterCate: FilterName?, list: MutableList<T>): List<T>{

        // Only filters present in filterList are evaluated; a value set in FolderAction but
        // missing from the list has no effect here.
        FolderAction.filterList.forEach{ item ->
            when(item){
                FilterName.Website -> {
                    if(filterCate != FilterName.Website) {
                        val filterWebSite = FolderAction.filterWebSite
                        // An empty site string means no site filter. When a site is set, items
                        // whose URL yields no domain are dropped too.
                        if (filterWebSite.isNotEmpty()) {
                            list.removeIf {
                                val domain = UrlKit.getDomainFromUrlWithHttp(it.downloadEntity.fromUrl)
                                domain == null || domain != filterWebSite
                            }
                        }
                    }
                }
                FilterName.Duration -> {
                    if(filterCate != FilterName.Duration) {
                        val filterDuration = FolderAction.filterDuration
                        // Durations are in seconds, and each range excludes its lower bound and
                        // includes its upper one: Time3To10 keeps 180 < d <= 600, so a 180 s clip
                        // is dropped and a 181 s clip stays. Time0To3 keeps everything up to 180,
                        // including 0.
                        if (filterDuration != null) {
                            list.removeIf {
                                val durationSec = it.downloadEntity.durationSec
                                when (filterDuration) {
                                    DurationEnum.Time0To3 -> durationSec > 180
                                    DurationEnum.Time3Plus -> durationSec <= 180
                                    DurationEnum.Time10Plus -> durationSec <= 600
                                    DurationEnum.Time30Plus -> durationSec <= 1800
                                    DurationEnum.Time60Plus -> durationSec <= 3600
                                    DurationEnum.Time3To10 -> durationSec <= 180 || durationSec > 600
                                    DurationEnum.Time10To30 -> durationSec <= 600 || durationSec > 1800
                                    DurationEnum.Time30To60 -> durationSec <= 1800 || durationSec > 3600
                                }
                            }
                        }
                    }
                }
                FilterName.Quality -> {
                    if(filterCate != FilterName.Quality) {
                        val filterQuality = FolderAction.filterQuality
                        // Each quality keeps items at least that tall: Q720 keeps height 720 and
                        // above and drops 719.
                        if (filterQuality != null) {
                            list.removeIf {
                                val height = it.downloadEntity.height
                                when (filterQuality) {
                                    QualityEnum.Q250 -> height < 250
                                    QualityEnum.Q360 -> height < 360
                                    QualityEnum.Q480 -> height < 480
                                    QualityEnum.Q720 -> height < 720
                                    QualityEnum.Q1080 -> height < 1080
                                    QualityEnum.Q1280 -> height < 1280
                                    QualityEnum.Q1440 -> height < 1440
                                    QualityEnum.Q1920 -> height < 1920
                                }
                            }
                        }
                    }
                }
                FilterName.FileSize -> {
                    if(filterCate != FilterName.FileSize) {
                        val filterFileSize = FolderAction.filterFileSize
                        // Thresholds are binary megabytes: 100 * 1024 * 1024 = 104,857,600 bytes,
                        // so FileSize0To100Mb keeps files up to exactly that size. The 5 GB bound
                        // uses 5L because 5 * 2^30 exceeds Int range; the smaller products fit in
                        // Int.
                        if (filterFileSize != null) {
                            list.removeIf {
                                val fileSize = it.downloadEntity.fileSize
                                when (filterFileSize) {
                                    FileSizeEnum.FileSize0To100Mb -> fileSize > 100 * (1024 * 1024)
                                    FileSizeEnum.FileSize100MbTo500Mb -> fileSize <= 100 * (1024 * 1024) || fileSize > 500 * (1024 * 1024)
                                    FileSizeEnum.FileSize500MbTo1Gb -> fileSize <= 500 * (1024 * 1024) || fileSize > 1024 * (1024 * 1024)
                                    FileSizeEnum.FileSize1GbTo5Gb -> fileSize <= 1024 * (1024 * 1024) || fileSize > 5L * 1024 * (1024 * 1024)
                                    FileSizeEnum.FileSize5GbPlus -> fileSize <= 5L * 1024 * (1024 * 1024)
                                }
                            }
                        }
                    }
                }
                FilterName.CreateTime -> {
                    if(filterCate != FilterName.CreateTime) {
                        val filterCreateTime = FolderAction.filterCreateTime
                        if (filterCreateTime != null) {
                            list.removeIf {
                                // The clock is read once per item, so items in one pass are
                                // measured against slightly different now values.
                                val nowMillis = System.currentTimeMillis()
                                val createTime = it.downloadEntity.createTime
                                val elapsed = nowMillis - createTime

                                // Elapsed time is in ms: TIME_24H drops items older than
                                // 86,400,000 ms, and TIME_3M_LATER inverts the test, keeping only
                                // items at least 7,776,000,000 ms (90 days) old. The 30- and
                                // 90-day products use 1000L because 2,592,000,000 already exceeds
                                // Int; 7 days is 604,800,000 and fits.
                                when (filterCreateTime) {
                                    CreateTimeEnum.TIME_24H -> elapsed > 24 * 60 * 60 * 1000
                                    CreateTimeEnum.TIME_3D -> elapsed > 3 * 24 * 60 * 60 * 1000
                                    CreateTimeEnum.TIME_7D -> elapsed > 7 * 24 * 60 * 60 * 1000
                                    CreateTimeEnum.TIME_1M -> elapsed > 30 * 24 * 60 * 60 * 1000L
                                    CreateTimeEnum.TIME_3M -> elapsed > 90 * 24 * 60 * 60 * 1000L
                                    CreateTimeEnum.TIME_3M_LATER -> elapsed < 90 * 24 * 60 * 60 * 1000L
                                }
                            }
                        }
                    }
                }
                FilterName.MediaType -> {
                    if(filterCate != FilterName.MediaType) {
                        val filterMediaType = FolderAction.filterMediaType
                        // Keeps only items of the chosen runtime subtype, so on the mixed allFiles
                        // list, Image leaves only ImageState entries.
                        if (filterMediaType != null) {
                            list.removeIf {
                                when (filterMediaType) {
                                    MediaTypeEnum.Video -> it !is VideoState
                                    MediaTypeEnum.Image -> it !is ImageState
                                    MediaTypeEnum.Audio -> it !is AudioState
                                }
                            }

                        }
                    }
                }
            }
        }

        return list
    }

    //按当前的过滤条件计算本文件夹的各个过滤列表
    fun calFilterFiles(){

        // All four lists are filtered before the check below decides whether any filter is active;
        // the results are published only in its first branch.
        val filterFilesRs = calFilterCommon(null, this.allFiles.value.toMutableList())
        val filterVideosRs = calFilterCommon(null, this.videosFlow.value.toMutableList())
        val filterImagesRs = calFilterCommon(null, this.imagesFlow.value.toMutableList())
        val filterAudiosRs = calFilterCommon(null, this.audiosFlow.value.toMutableList())

        //如果filter有任一选项被选中， 那么为该文件夹算过滤列表
        if(FolderAction.filterWebSite.isNotEmpty()
            || FolderAction.filterDuration != null
            || FolderAction.filterQuality != null
            || FolderAction.filterFileSize != null
            || FolderAction.filterCreateTime != null
            || FolderAction.filterMediaType != null
        ){
            // Storing lists here switches imagesCombine, allFilesCombine and the *List getters to
            // filtered output; an empty result is still stored, so readers see nothing rather than
            // everything.
            filterFilesFlow.update { filterFilesRs }//设置该文件夹过滤的内容列表
            filterVideosFlow.update { filterVideosRs }//设置该文件夹过滤的内容列表
            filterImagesFlow.update { filterImagesRs }//设置该文件夹过滤的内容列表
            filterAudiosFlow.update { filterAudiosRs }//设置该文件夹过滤的内容列表
        }else{
            //否则，清空
            filterFilesFlow.update { null }
            // Resetting to null, not to an empty list, is what tells readers to fall back to the
            // full lists.
            filterVideosFlow.update { null }
            filterImagesFlow.update { null }
            filterAudiosFlow.update { null }
        }
    }

    /**
     * There is no duplicate check, so adding the same state twice lists it twice. With isSort
     * true, calAndSort walks the whole tree from FolderRepository.root; for a batch, pass false
     * and call calAndSort once at the end. Counts and allFiles are refreshed only through that
     * path.
     */
    fun addVideo(videoState: VideoState, isSort: Boolean = true) {
        videosFlow.update { current ->
            current + videoState
        }
        if(isSort){
            calAndSort()
        }
    }



    //img
    fun addImage(imageState: ImageState, isSort: Boolean = true) {
        // Same pattern as addVideo; without the sort call, allFiles and the counts keep their old
        // values.
        imagesFlow.update { current ->
            current + imageState
        }
        if(isSort){
            calAndSort()
        }
    }

    //音频
    fun addAudio(audioState: AudioState, isSort: Boolean = true) {
        audiosFlow.update { current ->
            current + audioState
        }
        if(isSort){
            calAndSort()
        }
    }

    /**
     * Minus drops the first element equal to videoState, by identity unless VideoState defines
     * equals. Removing an absent item leaves the list as it was but still runs calAndSort when
     * isSort is true.
     */
    fun removeVideo(videoState: VideoState, isSort: Boolean = true) {
        videosFlow.update { current ->
            current - videoState
        }
        if(isSort){
            calAndSort()
        }
    }

    fun removeImage(imageState: ImageState, isSort: Boolean = true) {
        imagesFlow.update { current ->
            current - imageState
        }

        if(isSort){
            calAndSort()
        }
    }

    fun removeAudio(audioState: AudioState, isSort: Boolean = true) {
        audiosFlow.update { current ->
            current - audioState
        }

        if(isSort){
            calAndSort()
        }
    }

    /**
     * Appends the child to this folder's list only; the child's parentId is not changed here.
     */
    fun addFolder(folderState: FolderState, isSort: Boolean = true) {
        subFoldersFlow.update { current ->
            current + folderState
        }
        if(isSort){
            calAndSort()
        }
    }

    /**
     * With no equals override on FolderState, only this exact instance is removed.
     */
    fun removeFolder(folderState: FolderState, isSort: Boolean = true) {
        subFoldersFlow.update { current -> current - folderState
        }
        if(isSort){
            calAndSort()
        }
    }

    /**
     * Sorts own videos by nameState for Name, and otherwise by the VideoState overload of
     * getValueBySort. Unlike sortCommon, it builds a new sorted list and publishes it even when
     * there are zero or one items.
     */
    fun sortVideos(){
        when (OptionsGet.sortMethod) {
            SortMethod.Name -> {
                if (OptionsGet.sortDesc) {
                    videosFlow.update { list ->
                        list.sortedByDescending { it.nameState }
                    }
                } else {
                    videosFlow.update { list ->
                        list.sortedBy { it.nameState }
                    }
                }
            }
            else -> {
                if (OptionsGet.sortDesc) {
                    videosFlow.update { list ->
                        list.sortedByDescending { getValueBySort(it) }
                    }
                } else {
                    videosFlow.update { list ->
                        list.sortedBy { getValueBySort(it) }
                    }
                }
            }
        }
    }

    /**
     * Sorts in place. T is only known as DownloadState here, so the DownloadState overload of
     * getValueBySort is chosen, reading through downloadEntity. Name sorting uses
     * downloadEntity.saveName, not nameState as in sortVideos. Kotlin's sortBy is stable, so items
     * with equal keys keep their input order.
     */
    fun <T : DownloadState> sortCommon(list: MutableList<T>){
        when (OptionsGet.sortMethod) {
            SortMethod.Name -> {
                if (OptionsGet.sortDesc) {
                    if(list.size > 1) {
                        list.sortByDescending { it.downloadEntity.saveName }
                    }
                } else {
                    if(list.size > 1) {
                        list.sortBy { it.downloadEntity.saveName }
                    }
                }
            }
            else -> {
                if (OptionsGet.sortDesc) {
                    if(list.size > 1) {
                        list.sortByDescending { getValueBySort(it) }
                    }
                } else {
                    if(list.size > 1) {
                        list.sortBy { getValueBySort(it) }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds allFiles from this folder's three media lists; with equal keys, the stable sort
     * keeps images before videos before audios. Call it after adds or removes whenever allFiles
     * must reflect them.
     */
    fun sortFiles(){
        val merged = imagesFlow.value + videosFlow.value + audiosFlow.value

        val mergedMutable = merged.toMutableList()

        sortCommon(mergedMutable)

        this.allFiles.update { mergedMutable }
    }

    /**
     * Name compares folderName strings; other methods use the FolderState overload of
     * getValueBySort, whose FileSize key is fileSizeTotal, so totals must be current before this
     * runs.
     */
    fun sortFolders(){
        when (OptionsGet.sortMethod) {
            SortMethod.Name -> {
                if (OptionsGet.sortDesc) {
                    subFoldersFlow.update { list ->
                        list.sortedByDescending { it.folderName }
                    }
                } else {
                    subFoldersFlow.update { list ->
                        list.sortedBy { it.folderName }
                    }
                }
            }
            else -> {
                if (OptionsGet.sortDesc) {
                    subFoldersFlow.update { list ->
                        list.sortedByDescending { getValueBySort(it) }
                    }
                } else {
                    subFoldersFlow.update { list ->
                        list.sortedBy { getValueBySort(it) }
                    }
                }
            }
        }
    }

    /**
     * Clears only the video list; allFiles, the counts and the filtered lists are not recomputed
     * here.
     */
    fun clearVideos() {
        videosFlow.update { emptyList() }
    }

    /**
     * True if this folder or any descendant has an entry in allFiles. Because allFiles is filled
     * by sortFiles, a folder whose files were added without sorting reads as empty. It stops at
     * the first hit, so only a tree with no files is walked in full.
     */
    fun containsMedias(): Boolean{
        if(allFiles.value.isNotEmpty()) return true

        subFoldersFlow.value.forEach {
            if(it.containsMedias()) return true
        }
        return false
    }

    /**
     * Depth-first: true if this folder or any descendant is locked according to isLock.
     */
    fun containsLockFolder(): Boolean{
        if(isLock.value)
            return true

        subFoldersFlow.value.forEach {
            if(it.containsLockFolder())
                return true
        }
        return false
    }

    /**
     * Looks only at checked direct children and searches each one's whole subtree; this folder's
     * own lock is not considered.
     */
    fun containsLockFolderChecked(): Boolean{
        subFoldersFlow.value.forEach {
            if(it.isChecked && it.containsLockFolder())
                return true
        }
        return false
    }

    /**
     * Exact, case-sensitive match against direct children only; the same name deeper in the tree
     * does not count. The empty check only returns early, since the loop would also give false.
     */
    fun containsSameFolderName(name: String): Boolean{
        if(subFoldersFlow.value.isEmpty()) return false

        subFoldersFlow.value.forEach {
            if(it.folderName == name)
                return true
        }
        return false
    }

    //查询当前待移动 的文件夹与 切换path里面是否有互斥
    fun contains(childFolder: FolderState): Boolean {
        // Recursive descendant test by identity: true if childFolder sits anywhere below this
        // folder, false for this folder itself. A target t for which moving.contains(t) is true
        // lies inside the moving folder.
        subFoldersFlow.value.forEach {
            if(it == childFolder){
                return true
            }
            if(it.contains(childFolder)) return true
        }
        return false
    }

    /**
     * Appends own videos first, then each subfolder's, depth-first, into the caller's list.
     */
    private fun getAllSubVideos(list: MutableList<VideoState>) {
        videosFlow.value.forEach {
            list.add(it)
        }
        subFoldersFlow.value.forEach {
            it.getAllSubVideos(list)
        }
    }

    /**
     * Reads the current values directly, so this getter does not emit updates the way
     * imagesCombine does.
     */
    val videoList: List<VideoState>
        get() {
            return filterVideosFlow.value ?: videosFlow.value
        }

    val imageList: List<ImageState>
        get() {
            return filterImagesFlow.value ?: imagesFlow.value
        }

    val audioList: List<AudioState>
        get() {
            return filterAudiosFlow.value ?: audiosFlow.value
        }

    /**
     * Counts checked items among the visible files, meaning the filtered list when one exists,
     * plus checked direct subfolders. A checked file hidden by the filter is not counted: 3
     * checked files with 1 filtered out, plus 1 checked folder, give 3.
     */
    fun calCheckCount(){
        var count = 0
        val fileToFlowList = filterFilesFlow.value ?:allFiles.value
        fileToFlowList.forEach {
            if(it.isChecked) count++
        }

        subFoldersFlow.value.forEach {
            if(it.isChecked) count++
        }
        checkedCount = count
    }

    /**
     * Copies allFiles so that calFilterCommon's in-place removal leaves the flow untouched.
     */
    fun calFilterAllFileExclude(filterCate: FilterName?): List<DownloadState>{
        return calFilterCommon(filterCate, this.allFiles.value.toMutableList())
    }

    /**
     * Applies the same filters and thresholds as calFilterCommon to a copy of videosFlow. It reads
     * VideoState's own fromUrl, durationSec, height and fileSize rather than downloadEntity,
     * except for create time, which still comes from downloadEntity.
     */
    fun calFilterVideosExclude(filterCate: FilterName?):  List<VideoState>{
        val videos = mutableListOf<VideoState>()

        videos.addAll(this.videosFlow.value)

        FolderAction.filterList.forEach{ item ->
            when(item){
                FilterName.Website -> {//网页
                    if(filterCate != FilterName.Website) {
                        val filterWebSite = FolderAction.filterWebSite
                        if (filterWebSite.isNotEmpty()) {
                            // Logs the domain through RR.i each time the site filter runs on
                            // videos.
                            RR.i("过滤域名:$filterWebSite")
                            videos.removeIf {
                                val domain = UrlKit.getDomainFromUrlWithHttp(it.fromUrl)
                                domain == null || domain != filterWebSite
                            }
                        }
                    }
                }
                FilterName.Duration -> {//时长
                    if(filterCate != FilterName.Duration) {
                        val filterDuration = FolderAction.filterDuration
                        if (filterDuration != null) {
                            videos.removeIf {
                                val durationSec = it.durationSec
                                when (filterDuration) {
                                    DurationEnum.Time0To3 -> durationSec > 180
                                    DurationEnum.Time3Plus -> durationSec <= 180
                                    DurationEnum.Time10Plus -> durationSec <= 600
                                    DurationEnum.Time30Plus -> durationSec <= 1800
                                    DurationEnum.Time60Plus -> durationSec <= 3600
                                    DurationEnum.Time3To10 -> durationSec <= 180 || durationSec > 600
                                    DurationEnum.Time10To30 -> durationSec <= 600 || durationSec > 1800
                                    DurationEnum.Time30To60 -> durationSec <= 1800 || durationSec > 3600
                                }
                            }
                        }
                    }
                }
                FilterName.Quality -> {//分辨率
                    if(filterCate != FilterName.Quality) {
                        val filterQuality = FolderAction.filterQuality
                        if (filterQuality != null) {

                            videos.removeIf {
                                val height = it.height
                                when (filterQuality) {
                                    QualityEnum.Q250 -> height < 250
                                    QualityEnum.Q360 -> height < 360
                                    QualityEnum.Q480 -> height < 480
                                    QualityEnum.Q720 -> height < 720
                                    QualityEnum.Q1080 -> height < 1080
                                    QualityEnum.Q1280 -> height < 1280
                                    QualityEnum.Q1440 -> height < 1440
                                    QualityEnum.Q1920 -> height < 1920
                                }
                            }
                        }
                    }
                }
                FilterName.FileSize -> {//文件Size
                    if(filterCate != FilterName.FileSize) {
                        val filterFileSize = FolderAction.filterFileSize
                        if (filterFileSize != null) {
                            videos.removeIf {
                                val fileSize = it.fileSize

                                when (filterFileSize) {
                                    FileSizeEnum.FileSize0To100Mb -> fileSize > 100 * (1024 * 1024)
                                    FileSizeEnum.FileSize100MbTo500Mb -> fileSize <= 100 * (1024 * 1024) || fileSize > 500 * (1024 * 1024)
                                    FileSizeEnum.FileSize500MbTo1Gb -> fileSize <= 500 * (1024 * 1024) || fileSize > 1024 * (1024 * 1024)
                                    FileSizeEnum.FileSize1GbTo5Gb -> fileSize <= 1024 * (1024 * 1024) || fileSize > 5L * 1024 * (1024 * 1024)
                                    FileSizeEnum.FileSize5GbPlus -> fileSize <= 5L * 1024 * (1024 * 1024)
                                }
                            }
                        }
                    }
                }

                FilterName.CreateTime -> {//创建时间
                    if(filterCate != FilterName.CreateTime) {
                        val filterCreateTime = FolderAction.filterCreateTime
                        if (filterCreateTime != null) {
                            videos.removeIf {
                                val nowMillis = System.currentTimeMillis()
                                val createTime = it.downloadEntity.createTime
                                val elapsed = nowMillis - createTime // 已经过去的时间 毫秒

                                //判断是不是在过滤范围， 毫秒
                                when (filterCreateTime) {
                                    CreateTimeEnum.TIME_24H -> elapsed > 24 * 60 * 60 * 1000
                                    CreateTimeEnum.TIME_3D -> elapsed > 3 * 24 * 60 * 60 * 1000
                                    CreateTimeEnum.TIME_7D -> elapsed > 7 * 24 * 60 * 60 * 1000
                                    CreateTimeEnum.TIME_1M -> elapsed > 30 * 24 * 60 * 60 * 1000L
                                    CreateTimeEnum.TIME_3M -> elapsed > 90 * 24 * 60 * 60 * 1000L
                                    CreateTimeEnum.TIME_3M_LATER -> elapsed < 90 * 24 * 60 * 60 * 1000L

                                }
                            }
                        }
                    }
                }

                FilterName.MediaType -> {//媒体类型
                    if(filterCate != FilterName.MediaType) {
                        val filterMediaType = FolderAction.filterMediaType
                        if (filterMediaType != null) {
                            videos.removeIf {
                                when (filterMediaType) {
                                    // Videos survive only the Video media type; Image or Audio
                                    // empties the list.
                                    MediaTypeEnum.Video -> false
                                    MediaTypeEnum.Image -> true
                                    MediaTypeEnum.Audio -> true
                                }
                            }
                        }
                    }
                }
            }
        }

        return videos
    }

    /**
     * Image counterpart of calFilterVideosExclude, with the same site, quality, size and time
     * rules; duration and media type differ, as below.
     */
    fun calFilterImagesExclude(filterCate: FilterName?): List<ImageState>{
        val images = mutableListOf<ImageState>()

        images.addAll(this.imagesFlow.value)

        FolderAction.filterList.forEach{ item ->
            when(item){
                FilterName.Website -> {//网页
                    if(filterCate != FilterName.Website) {
                        val filterWebSite = FolderAction.filterWebSite
                        if (filterWebSite.isNotEmpty()) {
                            RR.i("过滤域名:$filterWebSite")
                            images.removeIf {
                                val domain = UrlKit.getDomainFromUrlWithHttp(it.fromUrl)
                                domain == null || domain != filterWebSite

                            }
                        }
                    }
                }
                FilterName.Duration -> {//时长
                    if(filterCate != FilterName.Duration) {
                        if (FolderAction.filterDuration != null) {
                            // Any active duration filter empties the image list whatever range it
                            // names, so images never pass a duration filter.
                            images.clear()
                        }
                    }
                }
                FilterName.Quality -> {//分辨率
                    if(filterCate != FilterName.Quality) {
                        val filterQuality = FolderAction.filterQuality
                        if (filterQuality != null) {

                            images.removeIf {
                                val height = it.height
                                when (filterQuality) {
                                    QualityEnum.Q250 -> height < 250
                                    QualityEnum.Q360 -> height < 360
                                    QualityEnum.Q480 -> height < 480
                                    QualityEnum.Q720 -> height < 720
                                    QualityEnum.Q1080 -> height < 1080
                                    QualityEnum.Q1280 -> height < 1280
                                    QualityEnum.Q1440 -> height < 1440
                                    QualityEnum.Q1920 -> height < 1920
                                }
                            }
                        }
                    }
                }
                FilterName.FileSize -> {//文件
                    if(filterCate != FilterName.FileSize) {
                        val filterFileSize = FolderAction.filterFileSize
                        if (filterFileSize != null) {
                            images.removeIf {
                                val fileSize = it.fileSize

                                when (filterFileSize) {
                                    FileSizeEnum.FileSize0To100Mb -> fileSize > 100 * (1024 * 1024)
                                    FileSizeEnum.FileSize100MbTo500Mb -> fileSize <= 100 * (1024 * 1024) || fileSize > 500 * (1024 * 1024)
                                    FileSizeEnum.FileSize500MbTo1Gb -> fileSize <= 500 * (1024 * 1024) || fileSize > 1024 * (1024 * 1024)
                                    FileSizeEnum.FileSize1GbTo5Gb -> fileSize <= 1024 * (1024 * 1024) || fileSize > 5L * 1024 * (1024 * 1024)
                                    FileSizeEnum.FileSize5GbPlus -> fileSize <= 5L * 1024 * (1024 * 1024)
                                }
                            }
                        }
                    }
                }
                FilterName.CreateTime -> {//创建时间
                    if(filterCate != FilterName.CreateTime) {
                        val filterCreateTime = FolderAction.filterCreateTime
                        if (filterCreateTime != null) {
                            images.removeIf {
                                val nowMillis = System.currentTimeMillis()
                                val createTime = it.downloadEntity.createTime
                                val elapsed = nowMillis - createTime // 已经过去的时间 毫秒

                                //判断是不是在过滤范围， 毫秒
                                when (filterCreateTime) {
                                    CreateTimeEnum.TIME_24H -> elapsed > 24 * 60 * 60 * 1000
                                    CreateTimeEnum.TIME_3D -> elapsed > 3 * 24 * 60 * 60 * 1000
                                    CreateTimeEnum.TIME_7D -> elapsed > 7 * 24 * 60 * 60 * 1000
                                    CreateTimeEnum.TIME_1M -> elapsed > 30 * 24 * 60 * 60 * 1000L
                                    CreateTimeEnum.TIME_3M -> elapsed > 90 * 24 * 60 * 60 * 1000L
                                    CreateTimeEnum.TIME_3M_LATER -> elapsed < 90 * 24 * 60 * 60 * 1000L

                                }
                            }
                        }
                    }
                }

                FilterName.MediaType -> {//媒体类型
                    if(filterCate != FilterName.MediaType) {
                        val filterMediaType = FolderAction.filterMediaType
                        if (filterMediaType != null) {
                            images.removeIf {
                                when (filterMediaType) {
                                    // Only the Image media type keeps images; Video or Audio
                                    // empties the list.
                                    MediaTypeEnum.Video -> true
                                    MediaTypeEnum.Image -> false
                                    MediaTypeEnum.Audio -> true
                                }
                            }
                        }
                    }
                }
            }
        }

        return images
    }


    /**
     * Gathers every video, image, audio and descendant folder under this one, recursively and
     * regardless of filters or check marks; this folder itself is not in folderList. Own items
     * come before each child's, depth-first. Each child's own total is not used; the size is
     * summed once over the merged lists, so no file is counted twice.
     */
    fun getFolderDeepInfo(): FolderDeepInfo{//包括当前文件夹及所有子文件夹的

        val deepVideos = mutableListOf<VideoState>()
        val deepImages = mutableListOf<ImageState>()
        val deepAudios = mutableListOf<AudioState>()
        val deepFolderList = mutableListOf<FolderState>()

        deepVideos.addAll(videosFlow.value)
        deepImages.addAll(imagesFlow.value)
        deepAudios.addAll(audiosFlow.value)
        deepFolderList.addAll(subFoldersFlow.value)

        subFoldersFlow.value.forEach {
            val folderDeepInfo = it.getFolderDeepInfo()
            deepVideos.addAll(folderDeepInfo.videoList)
            deepImages.addAll(folderDeepInfo.imageList)
            deepAudios.addAll(folderDeepInfo.audioList)
            deepFolderList.addAll(folderDeepInfo.folderList)
        }

        //计算文件夹总大小
        var folderSizeTotal = 0L
        deepVideos.forEach {
            folderSizeTotal += it.downloadEntity.fileSize
        }
        deepImages.forEach {
            folderSizeTotal += it.downloadEntity.fileSize
        }
        deepAudios.forEach {
            folderSizeTotal += it.downloadEntity.fileSize
        }

        return FolderDeepInfo(
            deepVideos,
            deepImages,
            deepAudios,
            deepFolderList,
            folderSizeTotal
        )
    }

    //左侧文件夹、可能带有过滤选项，兼容一下
    fun getCheckedInfo(): FolderDeepInfo{

        // Collects checked files from the visible list (the filtered one when set) and, only when
        // no filter is active, each checked direct subfolder with its full contents. Files inside
        // a checked subfolder are included whether or not they are checked themselves.
        val deepVideos = mutableListOf<VideoState>()
        val deepImages = mutableListOf<ImageState>()
        val deepAudios = mutableListOf<AudioState>()
        val deepFolderList = mutableListOf<FolderState>()

        var folderSizeTotal = 0L

        val list = filterFilesFlow.value ?: allFiles.value

        list.forEach {
            if(it.isChecked){
                when(it){
                    is VideoState -> {
                        deepVideos.add(it)
                    }
                    is ImageState -> {
                        deepImages.add(it)
                    }
                    is AudioState -> {
                        deepAudios.add(it)
                    }
                }
                folderSizeTotal += it.downloadEntity.fileSize
            }
        }

        if(filterFilesFlow.value == null){//只有没有过滤的时候， 才往下查文件夹
            subFoldersFlow.value.forEach {
                if(it.isChecked){
                    val folderDeepInfo = it.getFolderDeepInfo()
                    folderSizeTotal += folderDeepInfo.fileSize
                    deepVideos.addAll(folderDeepInfo.videoList)
                    deepImages.addAll(folderDeepInfo.imageList)
                    deepAudios.addAll(folderDeepInfo.audioList)
                    // The checked child goes in before its descendants, whereas getFolderDeepInfo
                    // leaves its starting folder out of folderList.
                    deepFolderList.add(it)
                    deepFolderList.addAll(folderDeepInfo.folderList)
                }
            }
        }

        return FolderDeepInfo(
            deepVideos,
            deepImages,
            deepAudios,
            deepFolderList,
            folderSizeTotal
        )
    }

    /**
     * Holds the sort keys and the tree-wide recalculation; it keeps no state of its own and works
     * from FolderRepository.root and FolderAction.currentFolderState.
     */
    companion object{
        /**
         * Folder sort key: Default and Duration both use id, FileSize uses the recursive
         * fileSizeTotal, and any other method returns 0 for every folder, so the stable sort
         * leaves the order unchanged.
         */
        private fun getValueBySort(folderState: FolderState): Long{
            return when (OptionsGet.sortMethod) {
                SortMethod.Default -> {
                    folderState.id
                }

                SortMethod.FileSize -> {
                    folderState.fileSizeTotal
                }

                SortMethod.Duration -> {
                    folderState.id
                }

                else -> {
                    0
                }
            }
        }

        /**
         * Video key: creation time, VideoState.fileSize or durationSec; any other method gives 0
         * for all videos, which keeps the current order.
         */
        private fun getValueBySort(videoState: VideoState): Long{
            return when (OptionsGet.sortMethod) {
                SortMethod.Default -> {
                    videoState.downloadEntity.createTime
                }

                SortMethod.FileSize -> {
                    videoState.fileSize
                }

                SortMethod.Duration -> {
                    videoState.durationSec
                }

                else -> {
                    0
                }
            }
        }

        /**
         * Generic key read through downloadEntity, used by sortCommon on the merged file list.
         */
        private fun getValueBySort(downloadState: DownloadState): Long{
            return when (OptionsGet.sortMethod) {
                SortMethod.Default -> {
                    downloadState.downloadEntity.createTime
                }

                SortMethod.FileSize -> {
                    downloadState.downloadEntity.fileSize
                }

                SortMethod.Duration -> {
                    downloadState.downloadEntity.durationSec
                }

                else -> {
                    0
                }
            }
        }

        /**
         * Totals come first because FileSize folder sorting reads fileSizeTotal, and filtering
         * comes last so the current folder's filtered lists follow whatever order the sort pass
         * left. It always starts at FolderRepository.root and re-filters currentFolderState, even
         * when the change was in some other folder.
         */
        fun calAndSort(){
            //计算统计值并更新到这个文件夹
            calFolderV2(FolderRepository.root)

            //排序
            FolderRepository.sortAll(FolderRepository.root)

            //重新计算右侧文件列表过滤值
            FolderAction.currentFolderState.calFilterFiles()
        }

        //递归统计文件夹及其子文件夹的大小、数量和未读数
        private fun calFolderV2(root: FolderState) : FolderInfo{

            // Post-order walk: each call sums its own files, adds each child's returned totals,
            // writes the results into root and returns them to its parent. A folder with 2 videos
            // (1 unread) and one subfolder holding 1 unread video ends with videoCount 3,
            // unReadCountVideo 2 and sunCount 3.
            var fileSizeTotal = 0L
            var videoCount = 0
            var imageCount= 0
            var audioCount = 0
            var unReadCountVideo = 0
            var unReadCountAudio = 0
            var unReadCountImage = 0

            val videoList = root.videosFlow.value
            val imageList = root.imagesFlow.value
            val audioList = root.audiosFlow.value
            val folderList = root.subFoldersFlow.value

            // Sizes here come from each state's own fileSize, not from downloadEntity.fileSize as
            // in getFolderDeepInfo.
            videoList.forEach {
                fileSizeTotal += it.fileSize
                if(!it.isView) unReadCountVideo++

            }

            imageList.forEach {
                fileSizeTotal += it.fileSize
                if(!it.isView)unReadCountImage++
            }

            audioList.forEach {
                fileSizeTotal += it.fileSize
                if(!it.isView) unReadCountAudio++
            }

            // Own counts are plain list sizes; the loop below adds each child's recursive totals.
            videoCount = root.videosFlow.value.size
            imageCount = root.imagesFlow.value.size
            audioCount = root.audiosFlow.value.size
            //开始计算子文件夹内的
            for (subFolder in folderList) {
                val folderRs = calFolderV2(subFolder)
                fileSizeTotal += folderRs.fileSize
                videoCount += folderRs.videoCount
                unReadCountVideo += folderRs.unReadCountVideo
                imageCount += folderRs.imageCount
                unReadCountImage += folderRs.unReadCountImage
                audioCount += folderRs.audioCount
                unReadCountAudio += folderRs.unReadCountAudio
            }

            //计算结束，开始填充内容
            root.videoCount = videoCount
            root.imageCount = imageCount
            root.audioCount = audioCount
            root.fileSizeTotal = fileSizeTotal
            root.unReadCountVideo = unReadCountVideo
            root.unReadCountImage = unReadCountImage
            root.unReadCountAudio = unReadCountAudio
            root.sunCount = root.videosFlow.value.size + root.subFoldersFlow.value.size+root.imagesFlow.value.size+root.audiosFlow.value.size

            // FolderInfo takes size, then the video, image and audio counts, then unread video,
            // image and audio; this differs from the order the unread fields are declared in, so
            // keep positions aligned when editing.
            return FolderInfo(fileSizeTotal, videoCount, imageCount, audioCount, unReadCountVideo, unReadCountImage, unReadCountAudio)
        }
    }
}
