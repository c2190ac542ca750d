/*
 * Runs a probing state machine for one seed video or page. A start call sets GET_LINKS and obtains
 * links, and onFoundLinks moves ignored and duplicate URLs aside, appends the rest to allLinkList
 * and queues them in readyLinks. triggerLinkTask then works through that queue, running at most
 * maxTaskCount doLinkTask calls at once. Each finished link raises either foundItemNum or
 * failCount, and these counters with radarStatus feed isRadarRunning and runningCount. Stop and
 * restart paths set STOPPING, wait for processingCount to reach 0, and only then set STOP or start
 * again.
 */
package com.torrovia.videolib.core.webview.hidewebview

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.videoitem.VideoItemNameType
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 资源探测器状态机
 */
class RadarItem(
    val activityInject: HideWebViewState.WebViewInject
) {

    /**
     * Every link task is resolved against this item, and triggerLinkTask does nothing while it is
     * null, so a start overload must set it before queued links can run.
     */
    var seedVideoItem: VideoItem? = null
    var radarStatus = MutableStateFlow(RadarState.RadarStatus.STOP)

    //嗅探到的视频列表
    var allLinkList = MutableStateFlow<List<Link>>(listOf())
    //嗅探到的准备中（链接）
    var readyLinks = CopyOnWriteArrayList<Link>()
    /**
     * Counts links whose task ended with a video item; together with failCount and the size of
     * allLinkList it gives the number still pending.
     */
    var foundItemNum = MutableStateFlow(0)
    val listState = LazyListState()
    /**
     * Counts links whose task ended without an item; resumeFailLink lowers it by one and
     * resumeAllFailTask sets it back to 0.
     */
    var failCount = MutableStateFlow(0)
    /**
     * nameType and aHrefTextIndex are passed to every new link task, and changeNameType also
     * applies them to items already found.
     */
    var nameType by mutableStateOf(VideoItemNameType.WebTitle)
    var aHrefTextIndex by mutableIntStateOf(0)
    var tabCategory: RadarHeaderTab by mutableStateOf(RadarHeaderTab.All)
    /**
     * Number of doLinkTask calls in flight; processingFlow is given each new value so coroutines
     * can suspend until it reaches 0.
     */
    var processingCount = AtomicInteger(0)
    val processingFlow = MutableStateFlow(0)

    //过滤掉的列表
    var ignoreList = MutableStateFlow(listOf<Link>())

    //雷达是否仍在运行：解析阶段时还有未处理完的链接
    var isRadarRunning: Flow<Boolean> = combine(foundItemNum, failCount, radarStatus) { found, fail, status ->
        when (status) {
            // With 10 links, 6 found and 3 failed, 10 - 6 - 3 = 1, so the radar counts as running;
            // when the last link ends the result is 0 and it becomes false.
            RadarState.RadarStatus.GET_VIDEO_ITEM -> allLinkList.value.size - found - fail > 0
            RadarState.RadarStatus.STOP,
            RadarState.RadarStatus.ERROR,
            RadarState.RadarStatus.STOPPING -> false
            // Links are still being collected, so the radar counts as running whatever the
            // counters say.
            RadarState.RadarStatus.GET_LINKS -> true
        }
    }

    /**
     * The processingFlow value is ignored and only triggers a new emission; the link count is read
     * from allLinkList at that moment.
     */
    val runningCount: Flow<Int> = combine(processingFlow, foundItemNum, failCount) { _, found, fail ->
        allLinkList.value.size - found - fail
    }

    /**
     * Tasks of links without an item are canceled before the list is emptied, because once it is
     * cleared those links can no longer be reached.
     */
    fun reset() {
        tabCategory = RadarHeaderTab.All
        ignoreList.update { listOf() }
        clearReadyLinks()
        failCount.update { 0 }
        foundItemNum.update { 0 }
        radarStatus.update {
            RadarState.RadarStatus.STOP
        }
        allLinkList.value.forEach {
            if (it.videoItem.value == null) {
                it.task?.taskStatus?.update { TaskStatus.CANCELED }
            }
        }
        allLinkList.update { listOf() }
    }

    /**
     * Each isAddReady flag is cleared before the queue is emptied, so the flag stays true only
     * while its link is queued.
     */
    private fun clearReadyLinks() {
        readyLinks.forEach {
            it.isAddReady.update { false }
        }
        readyLinks.clear()
    }

    private fun addReadyLink(link: Link) {
        link.isAddReady.update { true }
        readyLinks.add(link)
    }

    private fun addReadyLinks(linkList: List<Link>) {
        linkList.forEach {
            it.isAddReady.update { true }
        }
        readyLinks.addAll(linkList)
    }

    /**
     * Takes the head of the queue, so links run in the order they were queued; triggerLinkTask
     * calls this under mutex so two workers cannot claim the same link.
     */
    private fun getFirstReadyLink(): Link? {
        if (readyLinks.isEmpty()) {
            return null
        }
        val link= readyLinks.removeAt(0)
        link.isAddReady.update { false }
        return link
    }

    /**
     * Stores the naming choice for later tasks and renames every item already found; links without
     * an item are skipped.
     */
    fun changeNameType(
        type: VideoItemNameType,
        index: Int
    ) {
        nameType = type
        this.aHrefTextIndex = index
        //对网页发现的资源进行改名
        allLinkList.value.forEach {
            it.videoItem.value?.nameType = type
            it.videoItem.value?.aHrefTextIndex = index
        }
    }

    /**
     * STOPPING is set first so that continueStart and both resume methods return early while tasks
     * are still running. Links that already have an item keep their task, and the others are
     * canceled and detached. STOP is set only once processingFlow reaches 0.
     */
    fun stopAll() {
        RR.i("停止全部雷达")
        radarStatus.update {
            RadarState.RadarStatus.STOPPING
        }
        //已经中断的不会继续执行
        clearReadyLinks()
        allLinkList.value.forEach {
            if (it.videoItem.value == null) {
                it.task?.taskStatus?.update {
                    TaskStatus.CANCELED
                }
                it.task = null
            }
        }
        tabCategory = RadarHeaderTab.All
        ioLaunch {
            //等待正在执行中的任务结束
            waitUntilProcessingDone()
            radarStatus.update {
                RadarState.RadarStatus.STOP
            }
        }
    }

    /**
     * Requeues every link whose status is not END and sets it to WAIT, then starts a worker.
     */
    fun continueStart() {
        if (radarStatus.value == RadarState.RadarStatus.STOPPING) {
            return
        }
        val pingList = allLinkList.value.filter {
            (it.status.value != LinkStatus.END)
        }
        RR.i("继续探索:${pingList.size}个")
        pingList.forEach {
            it.status.update { LinkStatus.WAIT }
        }
        addReadyLinks(pingList)
        radarStatus.update {
            RadarState.RadarStatus.GET_VIDEO_ITEM
        }
        ioLaunch {
            triggerLinkTask()
        }
    }

    /**
     * stopAll sets STOPPING and starts its waiting coroutine, then reset sets STOP at once. The
     * line below sets STOP again, and the waiting coroutine sets it once more when processing
     * reaches 0.
     */
    fun stopAndClearData() {
        stopAll()
        reset()
        radarStatus.update {
            RadarState.RadarStatus.STOP
        }
    }

    /**
     * The listener gets the count of all links, including those without an item, but only items
     * whose addPlayListStatus is 0 are added.
     */
    fun addAllToPlayList() {
        ioLaunch {
            DownloadEngine.adShowListener?.onAddAllRadarToPlayList(allLinkList.value.size)
            allLinkList.value.forEach {
                val videoItem = it.videoItem.value ?: return@forEach
                if (videoItem.addPlayListStatus == 0) {
                    PlayListState.addPlaylist(
                        videoItem,
                        System.currentTimeMillis()
                    )
                }
            }
        }
    }

    /**
     * Acts only on a link that has no item. It is requeued and failCount drops by one, and when
     * that leaves 0 failures while the Error tab is shown, the tab switches to Running.
     */
    fun resumeFailLink(link: Link){
        if (radarStatus.value == RadarState.RadarStatus.STOPPING) {
            return
        }
        if (link.videoItem.value == null) {
            link.status.update {
                LinkStatus.WAIT
            }
            addReadyLink(link)
            radarStatus.update {
                RadarState.RadarStatus.GET_VIDEO_ITEM
            }
            ioLaunch {
                triggerLinkTask()
            }
            failCount.update { it - 1 }
            if (failCount.value == 0 && tabCategory == RadarHeaderTab.Error) {
                tabCategory = RadarHeaderTab.Running
            }
        }
    }

    /**
     * An END link without an item is a failed one. All of them are requeued with their task
     * reference cleared, so failCount is reset to 0 rather than decremented.
     */
    fun resumeAllFailTask() {
        if (radarStatus.value == RadarState.RadarStatus.STOPPING) {
            return
        }
        //重启所有探测
        val resumeList = allLinkList.value.filter {
            it.videoItem.value == null && it.status.value == LinkStatus.END
        }
        resumeList.forEach { link ->
            link.task = null
            link.status.update { LinkStatus.WAIT }
        }
        RR.i("重启任务数量:${resumeList.size}")
        addReadyLinks(resumeList)
        failCount.update { 0 }
        radarStatus.update {
            RadarState.RadarStatus.GET_VIDEO_ITEM
        }
        ioLaunch {
            triggerLinkTask()
        }
        tabCategory=RadarHeaderTab.Running
    }

    /**
     * Changes the tab only when nothing is in flight, the queue is empty and the Running tab is
     * shown. It picks Error if any link failed and All otherwise, and writes on the main thread
     * because tabCategory is Compose state.
     */
    suspend fun autoSetCate() {
        if (processingCount.get() == 0 && readyLinks.isEmpty() && tabCategory == RadarHeaderTab.Running) {
            val newTab = if (failCount.value > 0) {
                RadarHeaderTab.Error
            } else {
                RadarHeaderTab.All
            }
            withMain {
                tabCategory = newTab
            }
        }
    }

    /**
     * processingFlow takes the value returned by the atomic operation, so it always matches the
     * counter after this change.
     */
    fun incrementProcessing() {
        processingFlow.value = processingCount.incrementAndGet()
    }

    fun decrementProcessing() {
        processingFlow.value = processingCount.decrementAndGet()
    }

    /**
     * StateFlow hands its current value to the new collector first, so this returns at once if
     * nothing is processing.
     */
    suspend fun waitUntilProcessingDone() {
        processingFlow
            .filter { it == 0 }
            .first()
    }

    /**
     * reset has already set STOP; setting STOPPING then refuses resume calls, and stored links for
     * the directory are cleared. After in-flight tasks finish, the page is loaded again on the
     * main thread.
     */
    fun clearAndReStart(videoState: VideoState) {
        reset()
        LinkState.clearLinksLocal(videoState.thisDir)
        radarStatus.update {
            RadarState.RadarStatus.STOPPING
        }
        //等待底部全部注销
        tabCategory = RadarHeaderTab.All
        ioLaunch {
            waitUntilProcessingDone()
            withMain {
                start(videoState)
            }
        }
    }

    /**
     * Same sequence as the VideoState overload, but stored links are cleared from the item's
     * play-list directory.
     */
    fun clearAndReStart(videoItem: VideoItem) {
        reset()
        LinkState.clearLinksLocal(videoItem.getPlayListDir())
        radarStatus.update {
            RadarState.RadarStatus.STOPPING
        }
        //等待底部全部注销
        ioLaunch {
            waitUntilProcessingDone()
            withMain {
                start(videoItem)
            }
        }
    }

    /**
     * Passed to getLinks as its error callback.
     */
    fun onGetLinkErr() {
        radarStatus.update { RadarState.RadarStatus.ERROR }
    }

    /**
     * The seed item is not known yet; it comes from the success callback together with the links.
     */
    fun start(videoState: VideoState) {
        radarStatus.update { RadarState.RadarStatus.GET_LINKS }
        //从webView加载页面
        RadarItemGetLinks.getLinks(videoState, activityInject, { onGetLinkErr() }) { seedItem, links ->
            seedVideoItem = seedItem
            ioLaunch {
                onFoundLinks(links)
            }
        }
    }

    /**
     * The seed is set before loading, so it is already in place when links arrive.
     */
    fun start(videoItem: VideoItem) {
        seedVideoItem = videoItem
        radarStatus.update { RadarState.RadarStatus.GET_LINKS }
        //从webView加载页面
        RadarItemGetLinks.getLinks(videoItem, activityInject, { onGetLinkErr() }) {
            ioLaunch {
                onFoundLinks(it)
            }
        }
    }

    /**
     * Skips page loading and feeds the given links straight into the parse stage.
     */
    fun start(videoItem: VideoItem, links: List<Link>) {
        seedVideoItem = videoItem
        radarStatus.update { RadarState.RadarStatus.GET_LINKS }
        ioLaunch {
            onFoundLinks(links)
        }
    }

    /**
     * Each call claims at most one link. It raises the counter, starts another worker if there is
     * spare capacity, runs the task, and then calls itself again for the next link. Example with a
     * limit of 3 on an idle radar: the first call claims a link (count 1 < 3) and spawns, the
     * second reaches 2 and spawns, the third reaches 3 and does not spawn. When any task ends the
     * count drops to 2 and that worker claims the next link.
     */
    suspend fun triggerLinkTask() {
        //加载链接 到视频项
        val item = seedVideoItem ?: return
        // Only STOP blocks new claims here.
        if (radarStatus.value == RadarState.RadarStatus.STOP) return
        //任务数量已经达到上限
        if (processingCount.get() >= TaskController.maxTaskCount.value) {
            return
        }
        var newLink = mutex.withLock {
            if (readyLinks.isNotEmpty()) {
                getFirstReadyLink()
            } else {
                null
            }
        } ?: return
        // The counter is raised before the capacity check below, so the spawned worker sees this
        // slot as taken.
        incrementProcessing()
        //任务数量可以再加一个
        if (processingCount.get() < TaskController.maxTaskCount.value) {
            ioLaunch {
                triggerLinkTask()
            }
        }
        doLinkTask(
            link = newLink,
            activityInject = activityInject,
            videoItem = item
        )
        decrementProcessing()
        autoSetCate()
        RR.i("任务数量:${processingCount.get()}")
        if (processingCount.get() < TaskController.maxTaskCount.value) {
            triggerLinkTask()
        }
    }

    val mutex = Mutex()

    /**
     * Success is judged only by whether getVideoItem left an item on the link; the link ends as
     * END in both cases.
     */
    suspend fun doLinkTask(
        link: Link,
        activityInject: HideWebViewState.WebViewInject,
        videoItem: VideoItem,
    ) {
        //链接解析到不同的资源项
        link.status.update { LinkStatus.RUNNING }
        RadarItemGetVideoItem.getVideoItem(
            activityInject,
            videoItem,
            link,
            nameType,
            aHrefTextIndex
        )
        if (link.videoItem.value == null) {
            failCount.update { it + 1 }
        } else {
            foundItemNum.update { it + 1 }
        }
        link.status.update { LinkStatus.END }
        if (radarStatus.value == RadarState.RadarStatus.STOP) {
            return
        }
    }

    suspend fun onFoundLinks(callBackLinks: List<Link>) {
        /*
         * ②   进入解析阶段
         */
            radarStatus.update {
                RadarState.RadarStatus.GET_VIDEO_ITEM
            }
        //分离被过滤的link
        val newIgnoreList = callBackLinks.filterTo(ArrayList()) {
            RadarIgnore.isHit(it)
        }
        val realLinks = callBackLinks - newIgnoreList
        // URLs already in ignoreList are dropped, so each ignored URL is recorded there once.
        newIgnoreList.removeIf { newIgUrl ->
            //存在于过滤列表中
            ignoreList.value.any { link ->
                link.url == newIgUrl.url
            }
        }
        if (newIgnoreList.isNotEmpty()) {
            ignoreList.update { it + newIgnoreList }
        }

        //去重：与已有的链接中找对比，如果存在则不存
        val links = realLinks.filter {link->
            //不存在于全部链接中
            allLinkList.value.none {
                it.url == link.url
            }
        }
        allLinkList.update { it + links }
        addReadyLinks(links)
        if (allLinkList.value.isNotEmpty()) {
            radarStatus.update {
                RadarState.RadarStatus.GET_VIDEO_ITEM
            }
        }
        /*
         * ③    开始找视频item
         */
        triggerLinkTask()
    }

    /**
     * Only selected links whose best-quality item is an M3u8IndexVideoItem are queried, and
     * callBack goes to each of those getFileSize calls; other links are skipped.
     */
    suspend fun getFileSizeForSelected(callBack: suspend ()->Unit) {
        //拿到所有需要获取大小的视频
        allLinkList.value.forEach {
            if (it.isSelected) {
                val videoItem = it.videoItem.value
                (videoItem?.getMaxQualityVideoItem() as? M3u8IndexVideoItem)?.getFileSize {
                    callBack()
                }
                RR.i("一个。。。")
            }
        }
    }

    /**
     * Each builder creates a new radar and publishes it on the owner's radarItem flow, replacing
     * the one held there before.
     */
    companion object {
        fun build(
            videoState: VideoState,
            activityInject: HideWebViewState.WebViewInject
        ): RadarItem {
            return RadarItem(
                activityInject
            ).apply {
                videoState.radarItem.update {
                    this
                }
            }
        }

        fun build(
            videoItem: VideoItem,
            activityInject: HideWebViewState.WebViewInject
        ): RadarItem {
            return RadarItem(
                activityInject
            ).apply {
                videoItem.radarItem.update {
                    this
                }
            }
        }

    }

}
