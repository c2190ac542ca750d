/*
 * Manages download tasks for video and audio items. Each item and its DownloadingTask are wrapped
 * in a DownloadItem with download, delete and completion callbacks, stored in DownloadingData, and
 * run through addTaskPool. addTaskPool takes permits from the shared MySemaphore, calls
 * onDownload, and releases the permits afterwards. Network failures are rescheduled through
 * retryTaskMap with growing delays. Bulk actions such as pause all, delete all, priority, max-task
 * and network changes run inside withLock, which uses canAddNewTask as a flag so only one block
 * runs at a time; the video addNewTask waits on the same flag. canDownload decides whether a new
 * task enters the pool or is marked as not-Wifi.
 */
package com.torrovia.videolib.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.core.content.ContextCompat
import com.torrovia.video.MyApp
import com.torrovia.video.activity.MainActivity
import com.torrovia.videolib.RR
import com.torrovia.videolib.action.UpdateVideoItem
import com.torrovia.videolib.activity.MyService
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.core.audio.AudioItem
import com.torrovia.videolib.core.task.DownloadLocation
import com.torrovia.videolib.core.task.DownloadOptions
import com.torrovia.videolib.core.task.DownloadPriority
import com.torrovia.videolib.core.task.DownloadingTask
import com.torrovia.videolib.core.task.MySemaphore
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.wifi.WifiState
import com.torrovia.videolib.data.repository.DownloadingData
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.data.room.DownloadEntity
import com.torrovia.videolib.entity.DlStatus
import com.torrovia.videolib.entity.ErrReason
import com.torrovia.videolib.entity.StopReason
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.player.audiomode.AudioPlayBackground
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

object DownloadController {
    /**
     * 下载信号量：实际执行任务的协程数量
     */
    var semaphore = MySemaphore(OptionsGet.maxDownloadTasks)
    /**
     * Read by activeNotifyTick, which considers starting the service only while this is false.
     */
    private val isTicking = AtomicBoolean(false)

    /**
     * 是否能下载:
     * wifi下，或者允许非wifi下载时
     */
    internal val canDownload: State<Boolean> = derivedStateOf {
        // True on Wifi, or whenever the Wifi-only option is off. Example: on mobile data with
        // justWifiDownload true this is false, so new tasks are marked with markNotWifi instead of
        // entering the pool.
        WifiState.isWifi || OptionsGet.justWifiDownload.not()
    }

    /***
     * 是否能添加下载任务
     */
    val canAddNewTask = MutableStateFlow(true)

    /**
     * 使用该属性刷新视频列表下载状态的显示
     */
    val lastCompletedVideoState = MutableStateFlow<VideoState?>(null)
    /**
     * Serializes bulk actions using canAddNewTask as a lock flag. A caller claims it by switching
     * true to false. The flag is restored in finally even if run throws or is cancelled; otherwise
     * addNewTask and every later withLock caller would wait forever.
     */
    internal suspend fun withLock(run: suspend () -> Unit) {
        //没锁定，才添加
        while (canAddNewTask.compareAndSet(true, false).not()) {
            // Suspends until the flag is true again, then retries the compareAndSet, because
            // several waiters can wake at once and only one may claim it.
            canAddNewTask.first { it }
        }
        try {
            run()
        } finally {
            canAddNewTask.value = true
        }
    }

    /**
     * Holds pending automatic retries so that addTaskPool can cancel one when the same item is
     * started by another path.
     */
    private val retryTaskMap = mutableMapOf<DownloadItem, Job>()//重试任务:自动进行,可以被用户取消

    /**
     * 添加到重试任务列表
     */
    fun addRetryTask(downloadItem: DownloadItem, delay: Long) {
        // The job runs in an IO coroutine via ioLaunch and is kept in the map so a later
        // addTaskPool for this item can cancel it.
        retryTaskMap[downloadItem] = ioLaunch {
            retryAfterDelay(delay, downloadItem)
        }
    }


    /**
     * 添加新任务
     */
    suspend fun addNewTask(
        videoItem: VideoItem,
        options: DownloadOptions,
        isFromMulti: Boolean = false,//是否来自批量下载
        activity: Activity? = null,
    ) {
        // The task is persisted first. Item data, then the thumbnail, go into a folder named by
        // downloadId under downloadFolder. Next the location choice is stored, a separate download
        // copy of the item is built, and the method waits for any running withLock block before
        // the item is queued.
        val task = DownloadingTask(options)
        task.saveToLocal()
        val itemDirFile = DownloadEngine.downloadFolder.resolve(options.downloadId.toString())
        //保存视频数据
        videoItem.saveToLocal(itemDirFile, System.currentTimeMillis())
        //保存缩略图
        val thumbPath = videoItem.getDownloadVideoItem().thumbPath ?: videoItem.thumbPath
        // Same folder as itemDirFile; created here so the thumbnail copy has a target.
        val thumbDir = DownloadEngine.downloadFolder.resolve(options.downloadId.toString())
        FileKit.mkdirsIfNotExist(thumbDir)
        val thumbPath1 = thumbDir.resolve("thumb.jpg")
        // A local thumbnail is preferred and copied with overwrite. The image URL is fetched only
        // when no local path exists; a path whose file is missing leads to neither.
        if (thumbPath != null) {
            if (File(thumbPath).exists()) {
                File(thumbPath).copyTo(thumbPath1, true)
                if (thumbPath1.exists()) {
                    withMain {
                        // applyThumbBox runs on the main thread.
                        applyThumbBox(task, thumbPath1)
                    }
                }
            }
        } else {
            videoItem.imgUrl?.let {
                // The thumbnail download runs in its own coroutine, so queuing the task does not
                // wait for the network.
                ioLaunch {
                    downloadThumb(it, thumbPath1, task)
                }
            }
        }

        // Links the task to the source item's download view, separate from the copy built below.
        videoItem.getDownloadVideoItem().downloadingTask = task
        //保存存储位置
        OptionsGet.saveLocationAll(
            mediaTypeEnum = MediaTypeEnum.Video,
            location = options.location,
            uri = options.outDirUri,
            folderState = options.folderState
        )
        //创建任务
        val newItem = VideoItem.toVideoItemForDownload(
            task.downloadId,
            options.name,
            task.folderState,
            options.location,
            task
        ) ?: return
        //要保存图片
        newItem.imgUrl = videoItem.imgUrl
        //等待可以添加任务
        RR.i("等待。。。canAddNewTask.first { it }")
        // While a bulk action holds the flag, the task is already saved on disk but not yet in
        // DownloadingData.
        canAddNewTask.first { it }
        RR.i("canAddNewTask开始下载。。。")
        // The ad listener is called only for single downloads that were given an activity.
        if (isFromMulti.not()) {
            activity?.let {
                DownloadEngine.adShowListener?.onNewDownload(task, it)
            }
        }

        //添加到队列
        val downloadItem = toVideoItemForDownload(newItem, task)
        DownloadingData.addDownloadItem(downloadItem)
        // Checked once at add time; a not-Wifi task stays in the list and is only marked, not
        // pooled.
        if (canDownload.value) {
            addTaskPool(downloadItem)
        } else {
            withMain {
                markNotWifi(task)
            }
        }
    }

    /**
     * 添加新任务
     */
    suspend fun addNewTask(
        audioItem: AudioItem,
        options: DownloadOptions,
    ) {
        // Unlike the video path, this does not wait on canAddNewTask. The onDownload lambda
        // captures the item, options and task for downloadItemAudio.
        val task = DownloadingTask(options)
        audioItem.downloadingTask = task
        val itemDirFile = DownloadEngine.downloadFolder.resolve(options.downloadId.toString())
        //保存音频数据
        audioItem.saveToLocal(itemDirFile, System.currentTimeMillis())

        //添加到队列
        val downloadItem = DownloadItem(
            audioItem,
            task,
            onDownload = { flag, isRetry, code -> downloadItemAudio(audioItem, options, task, flag, isRetry, code) },
            onDel = AudioDeletedEventNotifier(audioItem)::invoke,
            onDownloadCompleted = AudioCompletedEventNotifier(audioItem)::invoke
        )
        DownloadingData.addDownloadItem(downloadItem)
        if (canDownload.value) {
            addTaskPool(downloadItem)
        } else {
            withMain {
                markNotWifi(task)
            }
        }
    }

    /**
     * Rebuilds an audio download from its saved entity. Returns null when the item cannot be
     * loaded from its folder. If no task was saved, a new one is built from the entity fields with
     * type Mp4 and the title, or an empty name.
     */
    fun toAudioDownloadItem(downloadEntity: DownloadEntity): DownloadItem? {
        val downloadId = downloadEntity.id
        val folderState = FolderRepository.getFolderState(downloadEntity.folderId)
        val downloadLocation =
            DownloadLocation.fromIntValue(downloadEntity.downloadLocation)
        val locationUri = downloadEntity.locationUri?.let { Uri.parse(it) }
        val itemDirFile = DownloadEngine.downloadFolder.resolve(downloadId.toString())
        val loadedNew = AudioItem.toAudioItem(itemDirFile) ?: return null
        //现有的任务
        val loadedTask =
            DownloadingTask.toDownloadingTask(downloadId) ?: DownloadingTask(
                DownloadOptions(
                    downloadId = downloadId,
                    folderState = folderState,
                    location = downloadLocation,
                    name = loadedNew.htmlTitle ?: "",
                    videoType = VideoType.Mp4,
                    outDirUri = locationUri,
                    duration = loadedNew.duration,
                )
            )
        loadedNew.downloadingTask = loadedTask

        return DownloadItem(
            loadedNew,
            loadedTask,
            onDownload = AudioDownloadRunner(loadedNew, downloadId, Ref.ObjectRef<DownloadingTask>().apply { element = loadedTask })::invoke,
            onDel = AudioDeletedEventNotifier(loadedNew)::invoke,
            onDownloadCompleted = AudioCompletedEventNotifier(loadedNew)::invoke
        )
    }

    /**
     * 根据下载id加载为下载项
     */
    suspend fun toDownloadItem(
        downloadId: Long,
        name: String,
        folderState: FolderState,
        location: DownloadLocation?,
        downloadingTask: DownloadingTask? = null,
    ): DownloadItem? {
        // Returns null when the video data cannot be loaded or it carries no task, so callers must
        // skip such ids.
        val newItem =
            VideoItem.toVideoItemForDownload(
                downloadId,
                name,
                folderState,
                location,
                downloadingTask
            )
                ?: return null
        val loadedTask = newItem.downloadingTask ?: return null
        return toVideoItemForDownload(newItem, loadedTask)
    }

    /**
     * All three callbacks are bound to the same item, and the runner also gets dlTask, so the
     * runner and addTaskPool work on one task object.
     */
    fun toVideoItemForDownload(cloneVideoItem: VideoItem, dlTask: DownloadingTask) = DownloadItem(
        cloneVideoItem,
        dlTask,
        onDownload = VideoDownloadRunner(cloneVideoItem, dlTask)::invoke,
        onDel = VideoDeletedEventNotifier(cloneVideoItem)::invoke,
        onDownloadCompleted = VideoCompletedEventNotifier(cloneVideoItem)::invoke
    )

    /**
     * 正在下载的
     */
    fun getFirstDownloading(): DownloadItem? {
        // Returns the first item in list order whose status is Downloading; activeNotifyTick
        // relies on this to decide whether a service is needed.
        val downloadingList = DownloadingData.downloadingList.value
        downloadingList.forEach {
            RR.i("检测到正在下载:" + it.downloadingTask.stopFlag.dlStatus)
            if (it.downloadingTask.stopFlag.dlStatus == DlStatus.Downloading) {
               return it
            }
        }
        RR.i("没有正在下载的,数量:" + downloadingList.size)
        return null
    }

    /**
     * 开始服务，更新通知
     */
    fun activeNotifyTick() {
        // All six conditions must hold before a service start is considered. Even then nothing
        // starts unless the app is in the foreground.
        RR.i("activeNotifyTick..." + isTicking.get() + "," + DownloadEngine.areNotificationsEnabled.not() + "," + semaphore.areAllTasksCompleted())
        /**
         * 1.没启动
         * 2.主动下载的
         * 3.如果已经全部下载完
         */
        if (isTicking.get().not()
            && DownloadEngine.areNotificationsEnabled
            && semaphore.areAllTasksCompleted().not()
            && MyService.isTimeoutFor6Hours.not()
            && MyService.isRunning.not()
            && getFirstDownloading() != null
        ) {
            val serviceIntent = Intent(DownloadEngine.appContext as Context, MyService::class.java)
            serviceIntent.putExtra("action", "update")

            // In audio mode a plain service with action "background" is started; otherwise a
            // foreground service with action "foreground". Each overwrites the earlier "update"
            // extra under the same key.
            if (MyApp.applicationContext().isForeground()) {
                if (AudioPlayBackground.isAudioMode) {
                    serviceIntent.putExtra("action", "background")
                    RR.i("启动普通的服务")
                    DownloadEngine.appContext.startService(serviceIntent)
                } else {
                    serviceIntent.putExtra("action", "foreground")
                    RR.i("启动前台服务")
                    ContextCompat.startForegroundService(
                        DownloadEngine.appContext as Context,
                        serviceIntent
                    )
                }
            }
        }
    }

    /**
     * 添加到下载池：申请信号后开始下载，结束后释放信号
     */
    suspend fun addTaskPool(item: DownloadItem) {
        // Runs one task to its end. Steps: guard against duplicates, cancel any pending retry,
        // take permits, check for a stop, download, then record the outcome. This suspends for the
        // whole download, so callers launch it in its own coroutine.
        val task = item.downloadingTask
        //防止重复添加
        if (task.stopFlag.isAddTaskPool.compareAndSet(false, true).not()) {
            RR.e("防止重复添加[${task.downloadId}]")
            return
        }
        task.stopFlag.isAddTaskPool.set(true)
        //取消等待中的重试任务
        retryTaskMap[item]?.let {
            it.cancel()
            retryTaskMap.remove(item)
        }
        val stopFlag = task.stopFlag
        //独占时申请全部信号
        val maxTask = if (task.downloadPriority == DownloadPriority.Exclusive) {
            semaphore.maxTask
        } else {
            1
        }
        var isCancelled = false//在等待信号时被取消
        try {
            // The task becomes Wait and is persisted. The current Job is stored so the task can be
            // cancelled while it waits for permits.
            task.stopFlag.isStop = false
            task.setStatus(DlStatus.Wait, StopReason.None)
            task.saveToLocal()
            task.job = coroutineContext[Job]
            try {
                RR.i("${task.downloadId}申请：${maxTask}个")
                // May suspend until enough permits are free; inOne and outOne are paired with
                // acquire and release in finally.
                semaphore.acquire(maxTask)
                semaphore.inOne()
                RR.i("${task.downloadId}申请：${maxTask}个成功")
            } catch (e: CancellationException) {
                RR.i("${task.downloadId}申请：${maxTask}个取消协程")
                isCancelled = true
            }
            if (isCancelled) {
                RR.i("${task.downloadId}被取消，跳出CancellationException")
            }
            // A stop requested while waiting ends here. UserDel sets Delete and calls onDel. Any
            // other reason is saved as Stop with that reason. The return still runs finally.
            if (stopFlag.isStop) {
                RR.i("[${task.downloadId}]下载被取消..")
                if (stopFlag.stopReason != StopReason.UserDel) {
                    RR.i("等待的时候被取消,不是删除")
                    task.setStatus(DlStatus.Stop, stopFlag.stopReason)
                    task.saveToLocal()
                } else {
                    task.setStatus(DlStatus.Delete)
                    item.onDel()
                    RR.i("等待的时候被删除[dlStatus:${stopFlag.dlStatus},stopFlag.isStop:${stopFlag.isStop}]:${task.downloadId}:${task.showName}")
                }
                return
            }
            RR.i("[${task.downloadId}]下载继续1")
            // Downloading is set before activeNotifyTick because getFirstDownloading looks for
            // that status.
            task.setStatus(DlStatus.Downloading)
            activeNotifyTick()
            RR.i("[${task.downloadId}]下载继续2")
            task.saveToLocal()
            RR.i("[${task.downloadId}]下载继续3")
            // Returns true on success. The retry flag and the previous HTTP code let the runner
            // treat a retry differently.
            val isSuccess = item.onDownload(stopFlag, item.isRetry, item.preHttpCode)
            RR.i("下载结束[成功:$isSuccess]:${task.downloadId}:${task.showName}")
            if (isSuccess) {
                // Only successful items leave DownloadingData; failed or stopped ones stay listed.
                item.onDownloadCompleted()
                DownloadingData.removeDownloadItem(item)
            } else {
                // Failures the user did not request become Stop with Err. NET_ERR retries with
                // linear backoff: with retryDelay 5000, the second retry waits 10000, up to
                // maxRetryCount.
                if (stopFlag.isStop.not()) {
                    task.setStatus(DlStatus.Stop, StopReason.Err)
                    RR.e("下载失败，非用户停止:" + task.stopFlag.errReason)
                    when (task.stopFlag.errReason) {
                        ErrReason.NET_ERR -> {
                            if (task.retryCount < task.maxRetryCount) {
                                task.retryCount = task.retryCount + 1
                                RR.e("添加到重试:" + task.retryCount)
                                item.isRetry = true
                                item.preHttpCode = task.stopFlag.errHttpCode
                                addRetryTask(item, task.retryDelay * task.retryCount)
                            }
                        }

                        // For a link error on a first attempt, if MainActivity is current and the
                        // item is a video, UpdateVideoItem tries to refresh it.
                        ErrReason.LINK_ERR -> {
                            val activity = MyApp.applicationContext().currentActivityRef?.get()
                            if (activity != null && activity is MainActivity) {
                                val videoItem = item.item
                                if (videoItem is VideoItem && item.isRetry.not()) {
                                    UpdateVideoItem.updateForDownloading(activity, videoItem, item)
                                }
                            }
                        }
                    }
                } else {
                    // Stops the user or system requested: deletion calls onDel, and other reasons
                    // are saved as Stop.
                    when (stopFlag.stopReason) {
                        StopReason.UserDel -> {
                            RR.i("下载中被删除1[dlStatus:${stopFlag.dlStatus},stopFlag.isStop:${stopFlag.isStop}]:${task.downloadId}:${task.showName}")
                            item.onDel()
                            task.setStatus(DlStatus.Delete)
                        }

                        StopReason.UserStop -> {
                            RR.i("用户暂停..")
                            // A user pause drops any raised priority back to Normal. It is changed
                            // on the main thread, then persisted.
                            if (task.downloadPriority != DownloadPriority.Normal) {
                                RR.i("用户暂停,优先级回归正常..")
                                withMain {
                                    task.downloadPriority = DownloadPriority.Normal
                                }
                                task.saveToLocal()
                            }
                            task.setStatus(DlStatus.Stop, stopFlag.stopReason)
                        }

                        else -> {
                            task.setStatus(DlStatus.Stop, stopFlag.stopReason)
                        }
                    }
                }
                // Persists the final state for every failure or stop path above.
                task.saveToLocal()
            }
        } catch (e: Exception) {
            // Any other exception, including one thrown during onDownload, ends as Stop with Err
            // and is not rethrown.
            task.setStatus(DlStatus.Stop, StopReason.Err)
            RR.e("下载异常:${task.downloadId}:${task.showName}")
            e.printStackTrace()
        } finally {
            // Cleared in every case so the item can be added to the pool again.
            task.stopFlag.isAddTaskPool.set(false)
            // Permits are released only if acquire completed, and the count released matches the
            // count acquired.
            if (isCancelled) {
                withMain {
                    task.job = null
                }
                RR.i("协程在等待中被取消，不释放锁")
            } else {
                semaphore.release(maxTask)
                RR.i("【${task.downloadId},${task.showName}】释放信号:${maxTask}个")
                semaphore.outOne()
            }
            RR.i("final这里。。。。。。。。。。")
        }
    }

    /**
     * Saves the option in memory and preferences. Downloads are paused or restarted only when the
     * device is currently off Wifi, each in its own IO coroutine.
     */
    fun onJustWifiDownloadChange(justWifiDownload: Boolean) {
        OptionsGet.justWifiDownload = justWifiDownload
        OptionsPref.setBoolean("just_wifi_download", justWifiDownload)
        if (WifiState.isWifi.not()) {//修改时，当前不是wifi
            if (justWifiDownload) {//改为只能wifi(关闭移动网络下载)
                ioLaunch {
                    pauseNotWifiWithLock()
                }
            } else {
                ioLaunch {
                    restartNotWifiWithLock()
                }
            }
        }
    }

    /**
     * 全部重新开始
     */
    internal suspend fun reStartAll(stopReason: StopReason) {
        // Sorting first makes addListToPool launch items in priority order. Only items stopped
        // with the given reason that are not already running or waiting are picked.
        val downloadingList = mutableListOf<DownloadItem>()
        DownloadingData.sortByPriority()
        DownloadingData.downloadingList.value.forEach {
            val task = it.downloadingTask
            /**
             * 没在下载的都开始!
             */
            if (task.stopFlag.stopReason == stopReason && task.isInProgress().not()) {// 注意：如果是isInProgress也不开始.
                downloadingList.add(it)
            }
        }
        addListToPool(downloadingList)

    }

    /**
     * 添加到 to_stop or err_stop
     * 一次性添加，会占用很长时间，导致其他操作无法进行
     */
    internal suspend fun addListToPool(downloadingList: List<DownloadItem>) {
        // Each item is started through retryAfterDelay with no delay, spaced 100 ms apart.
        // Example: 10 items take about 1 second, and the caller stays suspended for that time.
        if (downloadingList.isEmpty()) {
            return
        } else {
            downloadingList.forEach { item ->
                ioLaunch {
                    retryAfterDelay(0, item)
                }
                delay(100)//延时，防止占用太多
            }
        }
    }

    /**
     * 通知 to_stop or err_stop
     * 及时发出,没有耗时操作
     */
    internal suspend fun sendPauseAll(stopReason: StopReason) {
        // Signals only tasks that are running or waiting for permits; stopped tasks keep their
        // current reason.
        DownloadingData.downloadingList.value.forEach {
            val task = it.downloadingTask
            /**
             * 1.全部都要暂停
             * 2.如果是一直在等待的，也要暂停
             */
            if (task.isInProgress()) {
                task.sendPause(stopReason)
            }
        }
    }

    /**
     * 全部开始
     */
    fun startAllForUser() {
        // Resets retryCount on every item, including running ones, then starts only the idle ones
        // in a background coroutine, so this returns immediately.
        val downloadingList = mutableListOf<DownloadItem>()
        DownloadingData.downloadingList.value.forEach {
            val task = it.downloadingTask
            task.retryCount = 0
            /**
             * 没在下载的都开始!
             */
            if (task.isInProgress().not()) {// 注意：如果是isInProgress也不开始.
                downloadingList.add(it)
            }
        }
        ioLaunch {
            addListToPool(downloadingList)
        }
    }

    /**
     * Restarts everything except user-paused items. If downloading is not allowed now, the list
     * goes to startAllForStartAppBlock on the main thread instead.
     */
    suspend fun startAllForStartApp() {
        DownloadingData.sortByPriority()
        val list = DownloadingData.downloadingList.value.filter {
            it.downloadingTask.stopFlag.stopReason != StopReason.UserStop
        }
        if (DownloadController.canDownload.value) {
            addListToPool(list)
        } else {
            withMain {
                startAllForStartAppBlock(list)
            }
        }
    }


    /**
     * Runs under withLock so no new task is queued while everything is being paused.
     */
    suspend fun pauseAllForUser() {
        withLock {
            pauseAllForUserBlock()
        }
    }

    /**
     * waitAllDownloadsDone runs under withLock, blocking new tasks until it returns.
     */
    suspend fun delAllForUser() {
        withLock {
            waitAllDownloadsDone()
        }
    }

    /**
     * The priority change runs under withLock so the pool is not changed meanwhile.
     */
    suspend fun setPriorityForUser(item: DownloadItem, downloadPriority: DownloadPriority) {
        RR.i("设置优先级:$downloadPriority")
        withLock {
            setPriorityForUserBlock(downloadPriority, item)
        }
    }

    /**
     * Reacting to a new maximum task count runs under withLock.
     */
    suspend fun onMaxTasksChange() {
        withLock {
            onMaxTasksChangeBlock()
        }
    }

    suspend fun onNetChange() {
        // When mobile downloads are allowed, a network change needs no pause or restart.
        if (OptionsGet.justWifiDownload.not()) {//非wifi下载时,网络变化不需要处理
            return
        }
        withLock { onNetChangeBlock() }
    }
}
