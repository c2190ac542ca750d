/*
 * Queues HideWebViewTask objects in one shared list and hands them, one dispatch at a time, to
 * idle WebViewBox instances of the task's activity. addTask, addTasks and addTasksAfter run
 * initTask (ADDED status, WAIT refresh state for UPDATE tasks), insert into taskList and call
 * onNextTask when some box is idle. Under onNextTaskMutex, onNextTask takes the head task,
 * throttles, waits until at most one box is unfinished, then runs exeTask in its own coroutine.
 * Result lists go, under the box's mutex2, to the FIND_NEW, UPDATE or FIND_LINKS handler, which
 * sets isFound, reports through the task's callbacks and stops the box. Each task's onEnd calls
 * onNextTask again, so the queue keeps draining.
 */
package com.torrovia.videolib.core.webview.hidewebview

import com.torrovia.videolib.RR
import com.torrovia.videolib.core.VideoLinkStatus
import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem
import com.torrovia.videolib.core.m3u8.videoitem.MasterVideoItem
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.UrlKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.pref.OptionsPref
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 视频任务控制器
 */
object TaskController {

    const val TAG = "TaskController"
    /**
     * OptionsPref key that persists maxTaskCount; the initializer below falls back to 2 when
     * nothing is stored.
     */
    const val PREF_MAX_TASK_COUNT_KEY = "pref_max_task_count_key"

    /**
     * Shared FIFO queue read and written from several coroutines; index 0 is the next task that
     * onNextTask takes.
     */
    internal val taskList = CopyOnWriteArrayList<HideWebViewTask>()

    /**
     * Read here only by delayNextTask, where a value above 1 turns on throttling between
     * dispatches.
     */
    val maxTaskCount = MutableStateFlow(OptionsPref.getInt(PREF_MAX_TASK_COUNT_KEY, 2))

    fun resetMaxTaskCount(newMaxTaskCount: Int) {
        // An unchanged value returns early, so neither the flow nor the preference is written.
        if (newMaxTaskCount == maxTaskCount.value) return
        RR.i("开始重置最大任务数$newMaxTaskCount")
        maxTaskCount.update {
            newMaxTaskCount
        }
        // Persisting after the flow update lets the next process start read the same value in the
        // initializer above.
        OptionsPref.setInt(PREF_MAX_TASK_COUNT_KEY, newMaxTaskCount)
        RR.i("完成重置最大任务数:$newMaxTaskCount")
    }

    fun initTask(task: HideWebViewTask) {
        val doingVideoItem = task.videoItem
        if (task.taskType == TaskType.UPDATE && doingVideoItem != null) {
            // An UPDATE item whose refresh state is not NONE is already queued or refreshing, so
            // this returns before the task is marked ADDED.
            if (doingVideoItem.videoLinkStatus.refreshStatus.value != VideoLinkStatus.RefreshStatus.NONE) {
                RR.e("addTask已经加入，返回")
                return
            }
            // WAIT marks the item as queued; onNextTask later moves it to REFRESHING and
            // onUpdateTask sets it back to NONE on a match.
            doingVideoItem.videoLinkStatus.refreshStatus.update {
                VideoLinkStatus.RefreshStatus.WAIT
            }
        }
        task.taskStatus.update { TaskStatus.ADDED }
    }

    fun addTask(task: HideWebViewTask, isAddFirst: Boolean = false) {
        initTask(task)

        if (isAddFirst) {
            // Putting the task at index 0 makes it the one that onNextTask's removeAt(0) takes
            // next.
            taskList.add(0, task)
        } else {
            taskList.add(task)
        }

        //触发下一个任务
        if (task.activity.hideWebViewList
                .any { !it.isDoing.get() }
        ) {
            // With every box busy, nothing is triggered here; the task waits until a running
            // task's onEnd or onNextTask's tail check dispatches again.
            onNextTask(task.activity)
        } else {
            RR.d("全部HideWebView忙碌中")
        }

        RR.d("[总:${taskList.size}]加入任务:${task.url}")
    }

    fun addTasks(tasks: List<HideWebViewTask>, isAddFirst: Boolean = false) {
        for (t in tasks) {
            initTask(t)
        }
        if (isAddFirst) {
            // addAll at index 0 keeps the batch in its given order ahead of the tasks already
            // queued.
            taskList.addAll(0, tasks)
        } else {
            taskList.addAll(tasks)
        }
        addTasksTrigger()
    }

    fun addTasksAfter(task: HideWebViewTask, tasks: List<HideWebViewTask>) {
        for (t in tasks) {
            initTask(t)
        }
        // indexOf is -1 when the anchor task has already been taken off the queue by onNextTask or
        // removed, and then the batch goes to the tail.
        val index = taskList.indexOf(task)
        if (index != -1) {
            taskList.addAll(index + 1, tasks)
        } else {
            taskList.addAll(tasks)
        }

        addTasksTrigger()
    }

    private fun addTasksTrigger() {
        // Uses the activity of whatever task is now at the head, not necessarily the added batch;
        // an empty queue triggers nothing.
        taskList.getOrNull(0)?.activity?.let {
            if (it.hideWebViewList
                    .any { !it.isDoing.get() }
            ) {
                onNextTask(it)
            }
        }
    }

    fun removeTask(task: HideWebViewTask) {
        //remove后才取消，避免重复取消
        if (taskList.remove(task)) {
            task.taskStatus.update { TaskStatus.CANCELED }
        }
    }

    /**
     * Unlike removeTask, this marks every given task CANCELED whether or not it is still in the
     * queue.
     */
    fun removeAllTask(tasks: List<HideWebViewTask>) {
        for (t in tasks) {
            t.taskStatus.update { TaskStatus.CANCELED }
        }
        taskList.removeAll(tasks)
    }

    /**
     * Domains read by delayNextTask: a task whose domain is in this set waits a flat 1000 ms
     * before dispatch.
     */
    var tooManyRequestDomain = mutableSetOf<String>()
    /**
     * Time of the last dispatch, written at the end of every delayNextTask call.
     */
    var lastNextTaskMutexTime = 0L

    val onNextTaskMutex = Mutex()
    /**
     * Example with maxTaskCount 2: if the last dispatch was 200 ms ago, delayTime is 500 - 200 =
     * 300 ms; at 700 ms ago it is -200 and clamps to 0. With maxTaskCount of 1 or less there is no
     * delay, but the timestamp is still updated.
     */
    suspend fun delayNextTask(task: HideWebViewTask) {
        val domain = UrlKit.getDomainFromUrlWithOutHttp(task.url)
        if (maxTaskCount.value > 1) {
            val delayTime: Long
            if (tooManyRequestDomain.contains(domain)) {
                RR.e("进入黑名单:" + task.url)
                delayTime = 1000
            } else {
                val interval = 500
                delayTime = interval - (System.currentTimeMillis() - lastNextTaskMutexTime)
            }

            delay(if (delayTime > 0) delayTime else 0)
        }
        lastNextTaskMutexTime = System.currentTimeMillis()
    }

    /**
     * Suspends until the number of boxes whose webViewFinished is false is at most num, or the
     * task is canceled. Example: three boxes with two unfinished and num 1 keeps waiting. The
     * cancel status is read only when one of the combined flows emits.
     */
    suspend fun waitUntilAtLeastFinished(
        num: Int,
        task: HideWebViewTask,
        list: List<HideWebViewState.WebViewBox>
    ) {
        combine(list.map { it.webViewFinished }) {
            it.count { b -> !b } <= num || task.taskStatus.value == TaskStatus.CANCELED
        }.first { it }
    }

    private fun onNextTask(activity: HideWebViewState.WebViewInject) {
        RR.i("TaskController onNextTask剩余任务:${taskList.size}")

        // Runs in a new coroutine so callers are not blocked; the mutex keeps two dispatches from
        // taking the same idle box or head task.
        ioLaunch {
            onNextTaskMutex.withLock {
                if (taskList.isNotEmpty()) {

                    val firstWebView = activity.hideWebViewList.firstOrNull {
                        !it.isDoing.get()
                    }
                    // return@ioLaunch leaves the whole coroutine, which also skips the re-dispatch
                    // check after the lock.
                    if (firstWebView == null) {
                        RR.e("TaskController,没有空闲的webView")
                        return@ioLaunch
                    }
                    // The task is taken only after an idle box is found, so it is not dropped when
                    // no box is free.
                    val task = taskList.removeAt(0)
                    firstWebView.onTaskStart()

                    delayNextTask(task)
                    RR.i("等待webView未完成数量<=2..")
                    // The lock is still held through the throttle and this wait, so dispatches are
                    // spaced out one after another; any exception from the wait is swallowed and
                    // dispatch goes on.
                    try {
                        waitUntilAtLeastFinished(
                            1,
                            task,
                            activity.hideWebViewList
                        )
                    } catch (e: Exception) {
                    }
                    RR.i("等待webView未完成数量<=2完成")

                    // A task canceled while waiting gets onEnd and onTaskEnd without being
                    // executed, and this path returns without the re-dispatch check.
                    if (task.taskStatus.value == TaskStatus.CANCELED) {
                        RR.i("等待webView未完成数量<=2完成后，任务已经取消")
                        task.onEnd(task)
                        firstWebView.onTaskEnd()
                        return@ioLaunch
                    }
                    val doingVideoItem = task.videoItem
                    if (task.taskType == TaskType.UPDATE && doingVideoItem != null) {
                        doingVideoItem.videoLinkStatus?.refreshStatus?.let {
                            //防止onNextTask时的状态不对
                            it.update {
                                VideoLinkStatus.RefreshStatus.REFRESHING
                            }
                        }
                    }

                    // RUNNING is set only after the throttle and wait, so ADDED-to-RUNNING spans
                    // the whole dispatch delay.
                    task.taskStatus.update { TaskStatus.RUNNING }

                    // exeTask runs in a nested coroutine, so the lock is released as soon as this
                    // launch is started rather than when the task ends.
                    ioLaunch {
                        try {
                            firstWebView.exeTask(
                                task,
                                onEnd = {
                                    RR.i("TaskController执行onEnd,当前status:${task.taskStatus.value},${task.url}")
                                    task.onEnd(task)

                                    //这里来触发下一个任务
                                    onNextTask(task.activity)

                                },
                                callback = { list ->
                                    ioLaunch {
                                        RR.i("任务回调list:${list.size}")
                                        // Each result list gets its own coroutine; mutex2 makes
                                        // result handling for one box sequential, so the isFound
                                        // check and set in the handlers cannot interleave.
                                        firstWebView.mutex2.withLock {
                                            RR.i("mutex进入。任务回调list:${list.size}")
                                            if (task.taskType == TaskType.FIND_NEW) {
                                                onFoundNewTask(firstWebView, task, list)
                                            } else if (task.taskType == TaskType.UPDATE) {
                                                onUpdateTask(firstWebView, task, list)
                                            } else if (task.taskType == TaskType.FIND_LINKS) {
                                                onFoundLinksTask(firstWebView, task, list)
                                            }
                                        }
                                    }
                                })
                        } catch (e: CancellationException) {
                            RR.i("TaskController协程被取消了")
                        }
                    }
                }
            }
            // After the lock is released, another dispatch is started while the queue has tasks
            // and some box is idle, so several boxes fill up one after another.
            if (taskList.isNotEmpty() &&
                activity.hideWebViewList
                    .any { !it.isDoing.get() }) {
                onNextTask(activity)
            }
        }
    }

    /**
     * Stops the box with FINISHED in a separate coroutine, so the handler returns without waiting
     * for the stop.
     */
    private fun onFinished(webViewBox: HideWebViewState.WebViewBox, task: HideWebViewTask) {
        RR.i("TaskController任务完成onFinished：${task.url}")
        ioLaunch {
            webViewBox.stopTask(TaskStatus.FINISHED)
        }
    }

    /**
     * Reports links in two passes: first the relative links that have an imgUrl, with flag false,
     * then scrolls to the bottom, waits 5 s and reports all relative links with flag true. A list
     * without a main video reports nothing.
     */
    private suspend fun onFoundLinksTask(
        webViewBox: HideWebViewState.WebViewBox,
        task: HideWebViewTask,
        list: List<VideoItem>
    ) {
        if (task.isFound.get()) return

        RR.i("TaskController进入onFoundLinksTask ")
        val videoItem = list.firstOrNull { it.isMainVideo.value } ?: return

        withMain {
            // With no urlParser only this main-thread block is skipped; the 5 s delay and the
            // second pass still run.
            val parser = webViewBox.urlParser ?: return@withMain
            val linkList =
                parser.deepSniffing
                    ?.getRelativeLinks()
                    ?.filter { it.imgUrl != null }
                    .orEmpty()

            RR.i("雷达发现链接数量1:" + linkList.size)
            task.onFoundLinks?.invoke(videoItem, linkList, false)
            parser.deepSniffing?.scrollToBottom()
        }

        // Because this runs inside mutex2, later callbacks for this box wait out the delay and
        // then see isFound set and return.
        delay(5000)
        webViewBox.urlParser?.let { parser ->
            withMain {
                parser.deepSniffing
                    ?.getRelativeLinks()
                    ?.let {
                        RR.i("雷达发现链接数量2:" + it.size)
                        task.onFoundLinks?.invoke(videoItem, it, true)
                        // isFound is set only when getRelativeLinks returns a list; otherwise
                        // later callbacks repeat both passes.
                        task.isFound.set(true)
                        onFinished(webViewBox, task)
                    }
            }
        }
    }

    /**
     * The first item in the list for which isSimilar is true wins; with no match nothing changes
     * and later callbacks try again.
     */
    private suspend fun onUpdateTask(
        webViewBox: HideWebViewState.WebViewBox,
        task: HideWebViewTask,
        list: List<VideoItem>
    ) {
        val doingVideoItem = task.videoItem ?: return
        if (task.isFound.get()) return
        for (video in list) {
            if (doingVideoItem.isSimilar(video)) {
                if (task.isFound.get()) return
                task.isFound.set(true)
                // onSuccess is called before the refresh state goes back to NONE.
                task.onSuccess(task, video) //success了再改变状态
                doingVideoItem.videoLinkStatus.refreshStatus.update {
                    VideoLinkStatus.RefreshStatus.NONE
                }
                onFinished(webViewBox, task)
                return
            }
        }
    }

    private suspend fun onFoundNewTask(
        webViewBox: HideWebViewState.WebViewBox,
        task: HideWebViewTask,
        list: List<VideoItem>,
    ) {
        if (task.isFound.get()) {
            RR.i("task.isFound.get() return")
            return
        }

        val doingVideoItem = task.videoItem

        // With no reference item, the first main video is taken, but an M3u8 main video needs a
        // download item with a positive durationSecond. Example: [non-main mp4, main m3u8 with
        // duration 0, main mp4] skips the m3u8 and picks the mp4. If that m3u8 were a
        // MasterVideoItem, or a non-main MasterVideoItem came first, the search would end with no
        // result.
        if (doingVideoItem == null) {
            RR.i("task.videoItem == null return")
            var findVideoItem: VideoItem? = null
            for (video in list) {
                if (video.isMainVideo.value) {
                    if (video.videoType == VideoType.M3u8) {
                        val tsVideoItem = video.getDownloadVideoItem()
                        val tsDuration =
                            tsVideoItem.durationSecond
                        if (tsDuration > 0) {
                            RR.i("发现索赔【 视频:$tsDuration")
                        } else {
                            //时长无效，继续查找
                            if (video is MasterVideoItem) {
                                return
                            }
                            continue
                        }
                    }
                    findVideoItem = video
                    break
                }

                //遇到MasterVideoItem后停止查找
                if (video is MasterVideoItem) {
                    return
                }
            }
            findVideoItem ?: return

            // A task canceled meanwhile is neither reported nor marked found.
            if (task.taskStatus.value != TaskStatus.CANCELED) {
                task.isFound.set(true)
                task.onSuccess(task, findVideoItem)
                onFinished(webViewBox, task)
            }

            return
        }
        RR.i("进入这里:onFoundNewTask")

        //比较
        var findVideoItem: VideoItem? = null
        // With a reference item, a candidate must have the same videoType, and M3u8 candidates
        // also pass the checks below. The first candidate that passes wins, and a failing
        // MasterVideoItem ends the search.
        for (video in list) {
            var isEqual = false
            if (video.videoType == doingVideoItem.videoType) {
                isEqual = true
                if (video.videoType == VideoType.M3u8) {
                    if (video is M3u8IndexVideoItem) {
                        if (video.m3u8 == null ||
                            doingVideoItem is MasterVideoItem
                        ) {
                            isEqual = false
                        }

                        // A reference whose child list holds exactly one item overrides the checks
                        // above with whether that child is M3u8. Example: a MasterVideoItem
                        // reference with one M3u8 child still matches an index candidate.
                        val tempChildList = doingVideoItem.childVideoList
                        if (tempChildList != null && tempChildList.size == 1) {
                            isEqual = tempChildList[0].videoType == VideoType.M3u8
                        }
                    } else if (video is MasterVideoItem) {
                        isEqual = true

                        // An index reference matches a master candidate only when that candidate
                        // has exactly one child and it is M3u8.
                        if (doingVideoItem is M3u8IndexVideoItem) {
                            val tempChildList = video.childVideoList
                            if (tempChildList != null) {
                                if (tempChildList.size == 1 && tempChildList[0].videoType == VideoType.M3u8) {
                                    isEqual = true
                                } else {
                                    isEqual = false
                                }
                            } else {
                                isEqual = false
                            }
                        } else {
                            // Otherwise any M3u8IndexVideoItem child whose m3u8 is null rules the
                            // master candidate out.
                            video.childVideoList?.forEach { child ->
                                if (child is M3u8IndexVideoItem) {
                                    if (child.m3u8 == null) {
                                        isEqual = false
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (isEqual) {
                findVideoItem = video
                break
            } else if (video is MasterVideoItem) {
                break
            }
        }

        if (findVideoItem != null) {
            // Same cancel guard as in the no-reference path; a canceled task still ends the search
            // here.
            if (task.taskStatus.value != TaskStatus.CANCELED) {
                task.isFound.set(true)
                task.onSuccess(task, findVideoItem)
                onFinished(webViewBox, task)
            }
            return
        } else {
            RR.i("onFoundNewTask 没有发现视频")
        }
    }
}
