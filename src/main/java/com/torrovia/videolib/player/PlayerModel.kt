/*
 * PlayerModel drives one ExoPlayer attached to a PlayerView for a playback screen. It exposes
 * Compose state for the UI to read, and a PlayerActionListener that the UI calls. Construction
 * binds the player to the view, derives the video list mode, registers a Player.Listener and
 * starts a loop that ticks once per second to hide the controller, count watched seconds and save
 * the position. autoPlay loads whatever playItem holds; both local VideoState and online VideoItem
 * entries end in playWithHeader and startPlayback. Switching items or finishing first tries to
 * capture a thumbnail with PixelCopy, then replaces playItem and calls autoPlay or releases the
 * player.
 */
package com.torrovia.videolib.player

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.webkit.CookieManager
import androidx.annotation.OptIn
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.DefaultDashChunkSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM
import androidx.media3.ui.PlayerView
import com.torrovia.video.MyApp
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.action.UpdateVideoItem
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.VideoLinkStatus
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.repository.VideoState
import com.torrovia.videolib.ext.FixedSizeQueue
import com.torrovia.videolib.ext.toVideoDurationStr
import com.torrovia.videolib.httpkit.VideoType
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.ImageKit
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.UriKit
import com.torrovia.videolib.kit.generateRandomString
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.SubsKit
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videolib.pref.PlayerPref
import java.io.File
import java.util.TreeMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 播放页面
class PlayerModel(
    val activity: Activity,
    val lifecycleScope: CoroutineScope, //协程，Activity 退出后，协程立即失效
    var playerView: PlayerView,
    val player: ExoPlayer,
    playItemInput: PlayItem,
    var isNotAutoPlayForPip: Boolean, //画中画启动时不自动播放
) {

    /**
     * One factory is shared by every header-based source. startPlayback replaces its default
     * request properties just before createMediaSource builds from it, so HLS, DASH and default
     * sources all send the headers of the latest call.
     */
    private val httpDataSourceFactory = DefaultHttpDataSource.Factory()

    /**
     * Written only by onPause from playWhenReady and read by onResume. A video that was meant to
     * play, even while still buffering, resumes on return.
     */
    var wasPlayingBeforePause = false //播放记录，用于回来时自动播放

    /**
     * Kept so removePlayerListener can detach the same instance that addPlayerListener registered.
     */
    var playerListener: Player.Listener? = null

    /**
     * Replaced by onPlayVideoState and onPlayVideoItem before they call autoPlay. Almost every
     * method reads the current media, its type and its neighbours from here.
     */
    var playItem by mutableStateOf(playItemInput)
    var title by mutableStateOf("Title")
    /**
     * Holds milliseconds. autoPlay writes it from the stored playPos in seconds, onSeek writes it
     * directly, and savePos writes it from the player each second while playing. startPlayback
     * seeks to whatever value it holds.
     */
    var currentPosition by mutableLongStateOf(0L) //ms
    /**
     * Refreshed only by the update loop while the player is playing, and forced to 0 when the file
     * is missing, so a paused item keeps its last value.
     */
    var duration by mutableLongStateOf(0L) //ms
    /**
     * Set true in STATE_BUFFERING only when the player is loading and wants to play. It becomes
     * false in STATE_READY only when it is actually playing.
     */
    var buffering by mutableStateOf(true) //是否正在缓冲
    /**
     * Mirrors the player through onPlayWhenReadyChanged, whatever the change reason.
     */
    var playWhenReady by mutableStateOf(true) //是否要求播放
    /**
     * Set true on every STATE_READY. It is cleared by startPlayback and when the current item is
     * deleted. createThumbCurrent, createThumb and createThumbPlayList all capture only while it
     * is true.
     */
    var isReadyToThumb = false //是否视频已经加载中，可进行截图
    var isFileMiss by mutableStateOf(false) //文件没找到
    /**
     * Set by onErr and cleared by startPlayback. While it is true, thumbnail capture is skipped.
     */
    var isPlayErr = false //播放失败
    /**
     * Recomputed from scratch on every onTracksChanged.
     */
    var hasSubtitles by mutableStateOf(false) //是否拥有字幕能显示

    /**
     * Absolute deadline in epoch milliseconds. The update loop hides the controller once the clock
     * passes it, and reSetHideControllerTime pushes it forward.
     */
    var showControllerTime = System.currentTimeMillis() + 3000L //超过此时间后隐藏播放控制视图，外部可重置
    var isShowController by mutableStateOf(true) //记录是否显示控制面板
    var isShowSetting by mutableStateOf(false) //是否显示设置页面
    var isLock by mutableStateOf(false) //是否锁定屏幕触摸
    var isLongPressing by mutableStateOf(false) //是否正在长按加速
    var isJumpPosDragging by mutableStateOf(false) //是否正在拖拽跳转位置
    var isSlidingPager by mutableStateOf(false) //是否正在滑动分页设置界面
    var speedRecord = FixedSizeQueue<Float>(10) //记录快进的速度
    var changeY by mutableFloatStateOf(0f) //记录音量右面板的高度
    val changeYAni = Animatable(0f) //记录改变亮度、音量片段
    var isBrightnessMode by mutableStateOf(false)
    var isVolumeMode by mutableStateOf(false)
    var isShowSpeedChoice by mutableStateOf(false)
    var speed by mutableFloatStateOf(1.0f)
    var playListDomain by mutableStateOf("")
    /**
     * Set from the VideoState's folderId in autoPlay and passed into PipData.
     */
    var currentFolder by mutableStateOf<FolderState>(FolderRepository.root) //当前所在的文件夹
    // PLAYLIST 相关
    var qualityMap: TreeMap<Int, String>? = null  //分辨率和对应的 playable url
    /**
     * autoPlay sets it to the quality of getMaxQualityVideoItem, so a new item starts at its
     * highest quality.
     */
    var currentQuality by mutableIntStateOf(0) //分辨率,例如 720
    /**
     * Always one of the five AspectRatioFrameLayout modes listed in onChangeResizeMode, and cycled
     * there.
     */
    var playerViewResizeMode by mutableIntStateOf(RESIZE_MODE_FIT)

    //手势进度提示文字
    var toastText by mutableStateOf("")

    //视频变换
    var transformIsNormal by mutableStateOf(true)

    //视频列表相关
    var isShowVideoList by mutableStateOf(PlayerPref.videoListOpenWhenEnter)
    var isShowVideoListSide by mutableStateOf(false)
    /**
     * Derived once in init from the play item type and source, and later copied into PipData.
     */
    var videoListMode by mutableIntStateOf(0) //0:本地视频 1:播放列表 2:雷达

    /**
     * startPlayback resets timeSec for each new media, while totalTimeSec keeps growing for the
     * model's lifetime. Both rise by one per loop tick while playing, and both are handed to the
     * ad listener.
     */
    var timeSec = 0L //单一媒体已观看时长秒
    var totalTimeSec = 0L //累计观看时长秒

    //字幕开关
    @OptIn(UnstableApi::class)
    var isShowSubs by mutableStateOf(true) //是否显示字幕

    //上一个、下一个的缩略图
    var nextPlayItemThumb by mutableStateOf<Any?>(null)
    var prePlayItemThumb by mutableStateOf<Any?>(null)

    // 初始化
    init {
        // The player is bound to the view before anything else, so later captures and renders have
        // a video surface to use.
        playerView.player = player
        // Local files map to 0. Playlist and WebView items share mode 1, and Radar items use 2.
        // For example, a VideoItem from Radar gives 2.
        val videoListMode = when (playItem.type) {
            PlayItemType.VideoState -> 0
            PlayItemType.VideoItem -> when (playItem.videoItemFrom) {
                VideoItemFrom.PlayList, VideoItemFrom.WebView -> 1
                VideoItemFrom.Radar -> 2
            }
        }
        this.videoListMode = videoListMode
        // init itself loads no media; nothing is prepared until autoPlay runs.
        addPlayerListener()
        updateLoop()
    }

    //切换字幕显示
    fun onSubsIconClick(enable: Boolean) {
        // Subtitles are hidden by disabling the text track type in track selection rather than by
        // removing the subtitle configuration, so turning them back on needs no rebuild of the
        // media item.
        isShowSubs = enable
        val parameters = player.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !isShowSubs)
            .build()
        player.trackSelectionParameters = parameters
    }

    fun showVideoList(isShow: Boolean) {
        isShowVideoList = isShow
        // The choice is written to both the in-memory PlayerPref and OptionsPref, so the next
        // player screen opens with the list in the same state.
        PlayerPref.videoListOpenWhenEnter = isShow
        OptionsPref.setBoolean("video_list_open_when_enter", isShow)
    }

    //重置控制面板的隐藏时间
    fun reSetHideControllerTime(timeMs: Long = 3000L) {
        // The default of 3000 ms matches the initial deadline set on showControllerTime.
        showControllerTime = System.currentTimeMillis() + timeMs
    }

    //生成最新的画中画数据
    fun buildPipData(): PipData {
        // Each state value is read at call time. The returned PipData reflects the model only as
        // of this call, so call again to get newer values.
        return PipData(
            player,
            buffering,
            isReadyToThumb,
            title,
            playWhenReady,
            currentPosition,
            duration,
            isFileMiss,
            isPlayErr,
            qualityMap,
            currentQuality,
            currentFolder,
            videoListMode,
            totalTimeSec,
            timeSec,
            speed,
            hasSubtitles,
            playListDomain,
        )
    }

    // 循环监测
    private fun updateLoop() {
        // Because the loop runs in lifecycleScope, it ends only when that scope is cancelled. The
        // first tick waits one second.
        lifecycleScope.launch {
            delay(1000L)
            while (true) {
                // The hide check runs on every tick, even while paused, so the controller still
                // auto-hides.
                if (System.currentTimeMillis() > showControllerTime) {
                    isShowController = false
                }
                if (player.isPlaying) {
                    // Example: after 90 ticks of playback, timeSec is 90 and duration holds the
                    // player's latest duration. Ticks while paused change neither.
                    duration = if (isFileMiss) 0L else player.duration //ms
                    timeSec += 1
                    totalTimeSec += 1
                    // The ad listener receives the seconds watched of the current media only, not
                    // the running total.
                    DownloadEngine.adShowListener?.onPlayVideoStartAfter(timeSec)
                    // The position is persisted once per second while playing, so at most about
                    // one second of progress is lost on a sudden exit.
                    savePos()
                }
                delay(1000L)
            }
        }
    }

    //存盘记忆记录
    internal suspend fun savePos() {
        // The player's position is read on the main thread. The result then goes into the Compose
        // state before the save.
        withMain {
            currentPosition = if (isFileMiss) 0L else player.currentPosition
        }
        // The saved value is 300 ms behind the real position. For example, at 65,000 ms the value
        // passed to playItem.savePos is 64,700.
        val pos = currentPosition - 300L
        playItem.savePos(pos)
    }

    // 处理播放出错
    fun onErr() {
        //失效链接自动刷新
        when (playItem.type) {
            // Local files have no link to refresh, so only the toast and error flag follow.
            PlayItemType.VideoState -> {}
            PlayItemType.VideoItem -> checkAndUpdateVideoItem()
        }

        SysKit.toast(LangState.getString(R.string.play_err))
        // From here until the next startPlayback, thumbnail capture is suppressed.
        isPlayErr = true
    }

    /**
     * Runs only for playlist items. It acts at most once per PlayItem, because isUpdateInvalidLink
     * stays true after the first attempt. It also stays idle while an update or a refresh is
     * already running.
     */
    private fun checkAndUpdateVideoItem() {
        val videoItem = playItem.item as? VideoItem ?: return

        //刷新失效链接，完成后在主线程处理结果
        fun update() {
            playItem.isUpdateInvalidLink = true
            playItem.isUpdating = true
            UpdateVideoItem.updateForPlayList(activity, videoItem) {
                if (videoItem.videoLinkStatus.linkStatus.value == VideoLinkStatus.LinkStatus.OK) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        playItem.isUpdating = false
                        // This identity check stops a refresh that finishes after the user moved
                        // to another item from restarting playback of the wrong item.
                        if (playItem.item === videoItem) {
                            autoPlay()
                        }
                    }
                } else {
                    lifecycleScope.launch(Dispatchers.Main) {
                        playItem.isUpdating = false
                    }
                }
            }
        }

        //失效链接自动刷新
        if (playItem.videoItemFrom == VideoItemFrom.PlayList) {
            if (!playItem.isUpdateInvalidLink && !playItem.isUpdating) {
                if (videoItem.videoLinkStatus.refreshStatus.value != VideoLinkStatus.RefreshStatus.REFRESHING) {
                    // A link whose status is not OK is refreshed straight away. A link marked OK
                    // that still failed is first checked by CheckVideoItemAction on the IO
                    // dispatcher.
                    if (videoItem.videoLinkStatus.linkStatus.value != VideoLinkStatus.LinkStatus.OK) {
                        update()
                    } else {
                        lifecycleScope.launch(Dispatchers.IO) {
                            CheckVideoItemAction(videoItem, this@PlayerModel).run()
                        }
                    }
                }
            }
        }
    }


    //链接检查后确认失效：刷新链接，成功则换成新的播放项并自动播放
    fun checkAndUpdateVideoItemUpdate(videoItem: VideoItem) {
        playItem.isUpdateInvalidLink = true
        playItem.isUpdating = true
        UpdateVideoItem.updateForPlayList(activity, videoItem) {
            lifecycleScope.launch(Dispatchers.Main) {
                if (videoItem.videoLinkStatus.linkStatus.value == VideoLinkStatus.LinkStatus.OK) {
                    UpdateSuccessAction(this@PlayerModel, videoItem).run()
                } else {
                    UpdateFailureAction(this@PlayerModel).run()
                }
            }
        }
    }

    //释放播放器并清除全局播放状态
    fun finish() {
        // The player is released before the global PlayerState fields are cleared and disposed.
        onDestroy()
        PlayerState.openPlayer = false
        PlayerState.playItem = null
        PlayerState.pipData = null
        PlayerState.dispose()
    }

    fun onDestroy() {
        // The order matters: stop, then detach the surface, then release. After release the player
        // cannot be used again.
        player.stop()
        player.setVideoSurface(null)
        player.release()
    }

    fun onPause() {
        // playWhenReady is recorded instead of isPlaying, so an item that was buffering with the
        // intent to play also resumes.
        wasPlayingBeforePause = playWhenReady
        player.pause()
        RR.i("暂停onPause..")
    }

    fun onResume() {
        correctStatusBar()
        // The system bars are corrected before playback resumes.
        if (wasPlayingBeforePause) player.play()
    }

    fun correctStatusBar() {
        // 根据控制面板和视频列表的显示状态隐藏或显示系统栏
        val windowInsetsController =
            WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        // System bars stay hidden only while both the controller and the video list are hidden; if
        // either is showing, the bars are shown.
        if (!isShowController && !isShowVideoList) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    fun addPlayerListener() {
        playerListener = object : Player.Listener {

            override fun onTimelineChanged(timeline: Timeline, reason: Int) {
                super.onTimelineChanged(timeline, reason)
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_IDLE -> {
                        RR.i("状态:Player.STATE_IDLE")
                    }

                    Player.STATE_BUFFERING -> {
                        RR.i("状态:Player.STATE_BUFFERING")
                        // Buffering is flagged only while the player is loading and wants to play,
                        // so a paused stall does not show the indicator.
                        if (player.isLoading && player.playWhenReady)
                            buffering = true
                    }

                    Player.STATE_READY -> {
                        RR.i("状态:Player.STATE_READY")
                        // Every READY state enables capture, even when paused. buffering is
                        // cleared only once playback is actually running.
                        isReadyToThumb = true
                        if (player.isPlaying && player.playWhenReady)
                            buffering = false
                    }

                    Player.STATE_ENDED -> {
                        RR.i("状态:Player.STATE_ENDED")
                    }
                }
            }

            override fun onIsLoadingChanged(isLoading: Boolean) {
                super.onIsLoadingChanged(isLoading)
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                super.onIsPlayingChanged(isPlaying)
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                // Keeps the Compose copy in sync for both user and system changes, such as audio
                // focus loss.
                this@PlayerModel.playWhenReady = playWhenReady
                super.onPlayWhenReadyChanged(playWhenReady, reason)
            }

            //异常错误信息
            override fun onPlayerError(error: PlaybackException) {
                RR.e("播放错误")
                // onErr handles link refresh and the error flag before the stack trace is printed.
                onErr()
                error.printStackTrace()
            }

            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo,
                newPosition: Player.PositionInfo, reason: Int
            ) {
                super.onPositionDiscontinuity(oldPosition, newPosition, reason)
            }

            // 检测视频尺寸变化
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                super.onVideoSizeChanged(videoSize)
                // Zero sizes, reported before the first frame, are ignored.
                if (videoSize.width > 0 && videoSize.height > 0) {
                    RR.i(
                        "视频尺寸:${videoSize.width}x${videoSize.height}"
                    )
                    //仅仅记录本地页面上的视频，不记录网页上的视频
                    if (playItem.item is VideoState) {
                        val videoState = (playItem.item as? VideoState)
                        // The size is saved only when the stored width or height is not positive.
                        // A failed cast makes the comparison null rather than false, which also
                        // skips the save.
                        if (videoState?.let { it.width > 0 && it.height > 0 } == false) {
                            //尺寸未知
                            ioLaunch {
                                // The save is launched from the IO dispatcher but runs on the main
                                // thread through withMain.
                                withMain {
                                    VideoSizeSaveAction(videoState, videoSize).run()
                                }
                            }
                        }
                    }
                }
            }

            override fun onTracksChanged(tracks: Tracks) {
                // The flag is reset before scanning, so moving to media without subtitle tracks
                // clears it.
                hasSubtitles = false
                for (group in tracks.groups) {
                    // 输出轨道的类型和选中状态
                    RR.i("媒体轨道:${group.type},${group.isSelected},${group.isSupported}")

                    for (i in 0 until group.length) {
                        val format: Format = group.getTrackFormat(i)
                        // Any single subtitle format in any group, selected or not, is enough to
                        // set the flag.
                        if (SubsKit.isSubs(format)) {
                            hasSubtitles = true
                            RR.i("存在字幕轨道:${format.sampleMimeType},${format.language}")
                        }
                        RR.d(
                            "文本轨道Track",
                            "type=${group.type}, mime=${format.sampleMimeType}, lang=${format.language}"
                        )
                    }
                }
            }

            override fun onEvents(player: Player, events: Player.Events) {
                super.onEvents(player, events)
            }
        }
        // Registered right after assignment, so the stored listener is the one the player holds.
        player.addListener(playerListener!!)
    }

    fun removePlayerListener() {
        // Does nothing if no listener was ever added.
        playerListener?.let { player.removeListener(it) }
    }

    /**
     * Runs on the main thread. When a neighbour is missing, its thumbnail becomes null. Radar and
     * WebView items always get null for both.
     */
    suspend fun generateNextPreThumb() {
        withMain {
            if (playItem.item is VideoState) {
                nextPlayItemThumb = playItem.getNextVideoState()?.thumbPath
                prePlayItemThumb = playItem.getPreVideoState()?.thumbPath
            } else if (playItem.item is VideoItem && playItem.videoItemFrom == VideoItemFrom.PlayList) {
                prePlayItemThumb = playItem.getPrePlayListVideoItem()?.thumbPath
                nextPlayItemThumb = playItem.getNextPlayListVideoItem()?.thumbPath
            } else {
                nextPlayItemThumb = null
                prePlayItemThumb = null
            }
        }
    }

    internal fun autoPlay() {
        // This flag works once. The first autoPlay after a picture-in-picture launch consumes it
        // and clears pipData without loading media, because the player is already playing.
        if (isNotAutoPlayForPip) {
            isNotAutoPlayForPip = false
            PlayerState.pipData = null
            return
        }
        RR.i("自动播放")
        //重建列表
        val currentList = playItem.slideList
        // Regenerates the slide list and stores it with compareAndSet. If another writer replaced
        // the value in between, it retries with a fresh read.
        do {
            val oldValue = currentList.value
            val newValue = playItem.generateSlideList()
        } while (!currentList.compareAndSet(oldValue, newValue))

        if (playItem.type == PlayItemType.VideoState) {
            val videoState = (playItem.item as? VideoState)
            videoState?.playUriOrPath?.let {
                title = videoState.nameState
                // playPos is in seconds, so a playPos of 125 becomes 125,000 ms.
                currentPosition = videoState.playPos * 1000
                // Near the end, playback restarts at 0. For example, with durationSec 600 and
                // playPos 599 it starts at 0, while playPos 598 resumes at 598 s. A durationSec of
                // 0 means unknown and keeps the saved position.
                if (videoState.durationSec != 0L && videoState.durationSec - videoState.playPos < 2) {
                    currentPosition = 0L
                }
                currentFolder = FolderRepository.getFolderState(videoState.folderId)
                // A file counts as missing only when locationUri is non-null and unreadable; a
                // null locationUri goes on to play.
                if (videoState.locationUri?.let { UriKit.canReadUri(it) } == false) {
                    //文件未找到
                    playerView.visibility = View.GONE
                    duration = 0L
                    currentPosition = 0L
                    isFileMiss = true
                    player.stop()
                    SysKit.toast(LangState.getString(R.string.file_is_missing))
                    // This return only leaves the let block. qualityMap is still cleared and the
                    // neighbour thumbnails are still generated.
                    return@let
                }

                //挂外字幕
                val subtitleConfiguration = videoState.selectedSubs?.let { file ->
                    val uri = Uri.fromFile(file)
                    // 指定 MIME 类型，这里用自动识别函数
                    val mime = determineMimeType(uri)
                    MediaItem.SubtitleConfiguration.Builder(uri)
                        .setMimeType(mime)
                        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT) // 默认显示此字幕
                        .build()
                }
                // Passing null headers sends startPlayback down the MediaItem branch, the only
                // branch that applies the subtitle configuration.
                playWithHeader(it, videoState.videoType, null, subtitleConfiguration)
            }
            qualityMap = null
        } else if (playItem.type == PlayItemType.VideoItem) {
            val videoItem = (playItem.item as? VideoItem)
            videoItem?.let {
                // Records this item in PlayerEngine before any playback attempt, including one
                // that leads to a link refresh.
                PlayerEngine.lastViewVideoItem = it
                title = it.fileName.value
                currentPosition = it.playPos * 1000
                RR.i("上次播放时间:${it.playPos.toVideoDurationStr()}")
                when (playItem.videoItemFrom) {
                    VideoItemFrom.PlayList -> {
                        playListDomain = PlayListState.getDomain(videoItem)
                    }

                    VideoItemFrom.Radar -> {}

                    VideoItemFrom.WebView -> {}
                }
                // Only child items with a positive quality enter the map, and a repeated quality
                // keeps the last URL. For example, children with 360, 720 and 720 give two
                // entries.
                if (it.childVideoList != null) {
                    qualityMap = TreeMap()
                    it.childVideoList!!.forEach { item ->
                        if (item.quality > 0) {
                            qualityMap?.put(item.quality, item.okUrl.url)
                        }
                    }
                    // The starting quality is taken from the max-quality child, matching the URL
                    // played below.
                    currentQuality = videoItem.getMaxQualityVideoItem().quality
                } else {
                    qualityMap = null
                }
                // An item whose link is not OK is stopped and sent for refresh instead of playing
                // a stale URL.
                if (it.videoLinkStatus.linkStatus.value != VideoLinkStatus.LinkStatus.OK) {
                    player.stop()
                    checkAndUpdateVideoItem()
                } else {
                    // The highest-quality child's realUrl is played with the headers of the parent
                    // item's okUrl.
                    playWithHeader(
                        it.getMaxQualityVideoItem().okUrl.realUrl,
                        it.videoType,
                        it.okUrl.headers
                    )
                }
            }
        }

        //预生成数据
        ioLaunch {
            // The 400 ms delay lets the new playItem settle before the neighbour thumbnails are
            // computed.
            delay(400L)
            generateNextPreThumb()
        }
    }

    //指定http请求头的在线播放
    @OptIn(UnstableApi::class)
    internal fun playWithHeader(
        url: String,
        videoType: VideoType,
        headers: Map<String, String>? = null,
        subtitleConfig: MediaItem.SubtitleConfiguration? = null,
    ) {
        RR.i("播放:$url")
        // With an ad listener present, the player pauses and the view is hidden; playback starts
        // from the listener's callback. The run branch starts playback immediately when the whole
        // call expression evaluates to null.
        if (DownloadEngine.adShowListener != null) {
            player.pause()
            playerView.visibility = View.INVISIBLE
            DownloadEngine.adShowListener?.onPlayNewVideo(playItem) {
                RR.i("播放，2")
                startPlayback(
                    this@PlayerModel,
                    headers,
                    url,
                    videoType,
                    subtitleConfig,
                )
            } ?: run {
                RR.i("播放，3")
                startPlayback(
                    this@PlayerModel,
                    headers,
                    url,
                    videoType,
                    subtitleConfig,
                )
            }
        } else {
            RR.i("播放，1")
            startPlayback(
                this@PlayerModel,
                headers,
                url,
                videoType,
                subtitleConfig,
            )
        }
    }

    @OptIn(UnstableApi::class)
    private fun startPlayback(
        model: PlayerModel,
        headers: Map<String, String>?,
        url: String,
        videoType: VideoType,
        subtitleConfiguration: MediaItem.SubtitleConfiguration?,
    ) {
        // The view becomes visible again here, since playWithHeader may have hidden it.
        model.playerView.visibility = View.VISIBLE
        //根据头部加载播放媒体
        headers?.let {
            //获取 cookie
            CookieManager.getInstance().getCookie(url)?.let { cookie ->
                (headers as MutableMap)["Cookie"] = cookie
            }
            model.httpDataSourceFactory.setDefaultRequestProperties(headers)
            val mediaSource: MediaSource = model.createMediaSource(videoType, url)
            model.player.setMediaSource(mediaSource)
        } ?: run {
            // Without headers, a plain MediaItem is used, carrying the external subtitle when one
            // is given.
            val mediaItem: MediaItem = subtitleConfiguration?.let {
                RR.i("有使用过的挂外字幕")
                MediaItem.Builder()
                    .setUri(url)
                    .setSubtitleConfigurations(listOf(subtitleConfiguration))
                    .build()
            } ?: MediaItem.fromUri(url)
            model.player.setMediaItem(mediaItem)
        }
        // These per-media flags are reset for every new source, so an earlier error or missing
        // file no longer blocks capture.
        model.isFileMiss = false
        model.playerView.visibility = View.VISIBLE
        model.isReadyToThumb = false
        model.isPlayErr = false
        // timeSec restarts at zero, so the ad listener counts seconds per media item.
        model.timeSec = 0L
        model.player.prepare()
        model.player.play()
        // The seek runs after prepare and play, going to the position autoPlay restored. For a
        // quality change it is the last saved position, so playback continues near the same point.
        model.player.seekTo(model.currentPosition)
    }

    @OptIn(UnstableApi::class)
    private fun createMediaSource(videoType: VideoType, url: String): MediaSource {
        // M3u8 gets an HLS source with chunkless preparation, and Mpd gets a DASH source; both use
        // the shared header factory. Any other type uses the default factory, which infers the
        // format from the URI.
        val mediaItem = MediaItem.fromUri(url)
        return when (videoType) {
            VideoType.M3u8 -> {
                // 为 HLS 视频源创建数据源
                HlsMediaSource.Factory(httpDataSourceFactory)
                    // 启用对 HLS 的更完整支持
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(mediaItem)
            }

            VideoType.Mpd -> {
                // 为 MPD 资源创建数据源
                DashMediaSource.Factory(
                    DefaultDashChunkSource.Factory(httpDataSourceFactory),
                    httpDataSourceFactory
                )
                    .createMediaSource(mediaItem)
            }

            else -> {
                // 创建默认的数据源
                DefaultMediaSourceFactory(activity)
                    .setDataSourceFactory(httpDataSourceFactory)
                    .createMediaSource(mediaItem)
            }
        }
    }


    /**
     * 超时自动回调的截图函数，视频视图不是 SurfaceView 时不回调
     * @param timeoutMillis 超时时间（毫秒）
     * @param callback 截图完成回调，成功时返回bitmap，失败或超时返回null
     */
    fun capturePlayerView(timeoutMillis: Long = 3_000L, callback: (Bitmap?) -> Unit) {
        try {
            (playerView.videoSurfaceView as? SurfaceView)?.let { videoSurfaceView ->
                //截图尺寸最大500px
                val bitmapWidth = videoSurfaceView.width.coerceAtMost(videoSurfaceView.height).coerceAtMost(500)
                val bitmapHeight =
                    (bitmapWidth / (videoSurfaceView.width * 1.0f / videoSurfaceView.height)).toInt()
                val bitmap =
                    Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
                // Both the timeout and the PixelCopy result run on the main looper, so
                // hasCompleted is only read and written on one thread.
                val mainHandler = Handler(Looper.getMainLooper())

                // 超时标记，防止多次回调
                var hasCompleted = false

                // 设置超时
                val timeoutRunnable = Runnable {
                    if (!hasCompleted) {
                        RR.i("执行获取截图超时")
                        hasCompleted = true
                        callback(null)
                    }
                }

                // The timeout is scheduled before the copy request, so it is already armed if
                // PixelCopy never answers.
                mainHandler.postDelayed(timeoutRunnable, timeoutMillis)

                PixelCopy.request(
                    videoSurfaceView,
                    bitmap, { result ->
                        RR.i("执行获取截图PixelCopy.request：${result == PixelCopy.SUCCESS}")
                        // 防止超时后仍然回调
                        if (!hasCompleted) {
                            hasCompleted = true
                            // 取消超时任务
                            mainHandler.removeCallbacks(timeoutRunnable)

                            if (result == PixelCopy.SUCCESS) {
                                // 调整大小逻辑已在创建bitmap时处理
                                callback(bitmap)
                            } else {
                                callback(null)
                            }
                        }
                    }, mainHandler
                )
                // Returning here keeps the outer catch path for thrown exceptions only.
                return
            }
        } catch (e: Exception) {
            callback(null)
        }
    }

    /**
     * Captures a thumbnail of the current item by type and then runs doNext. When capture is not
     * possible, doNext runs at once.
     */
    private fun createThumbCurrent(doNext: () -> Unit) {
        if (!isPlayErr && isReadyToThumb) {//没有播放失败
            when (playItem.type) {
                PlayItemType.VideoState -> {
                    val videoState = (playItem.item as? VideoState)
                    videoState?.let { createThumb(videoState) {
                        ioLaunch {
                            // The saving action runs on IO in parallel with doNext, so the next
                            // item may start before the save finishes.
                            ThumbCurrentSaveFirst(this@PlayerModel).run()
                        }
                        doNext()
                    } }
                }
                PlayItemType.VideoItem ->{
                    val videoItem = playItem.item as? VideoItem
                    videoItem?.let {
                        createThumbPlayList(videoItem) {
                            ioLaunch {
                                ThumbCurrentSaveSecond(this@PlayerModel).run()
                            }
                            doNext()
                        }
                    }
                }
            }
        } else {
            doNext()
        }
    }

    /**
     * 创建截图
     * @param videoState 当前影片
     * @param then 完成之后的操作
     */
    private fun createThumb(videoState: VideoState, then: () -> Unit) {
        // Repeats the playback-error and readiness gate, so any caller gets the same check.
        if (!isPlayErr && isReadyToThumb) {//没有播放失败
            capturePlayerView { bitmap ->
                if (bitmap != null) {
                    RR.i("截图成功")
                    // 在启动时清理的缓存目录中创建随机名称的图片
                    val newThumbFile = DownloadEngine.cacheDelOnStart.resolve(generateRandomString() + ".jpg")
                    // 覆盖写入 defaultThumbFile
                    val defaultThumbFile = videoState.defaultThumbFile
                    ImageKit.saveBitmapToFile(bitmap, defaultThumbFile.absolutePath)
                    // 复制为新文件并更新缩略图路径
                    if (defaultThumbFile.exists()) {
                        try {
                            defaultThumbFile.copyTo(newThumbFile, overwrite = true)
                            videoState.thumbPath = newThumbFile.absolutePath
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }else{
                    RR.i("截图失败")
                }
                then()
            }
        } else {
            then()
        }
    }



    /**
     * 创建截图
     * @param videoItem 当前影片
     * @param then 完成之后的操作
     */
    private fun createThumbPlayList(videoItem: VideoItem, then: () -> Unit) {
        if (!isPlayErr && isReadyToThumb) {//没有播放失败
            capturePlayerView { bitmap ->
                if (bitmap != null) {
                    RR.i("截图成功")
                    // 在启动时清理的缓存目录中创建随机名称的图片
                    val newThumbFile = DownloadEngine.cacheDelOnStart.resolve(generateRandomString() + ".jpg")

                    // Playlist thumbnails are stored as thumb.jpg in the item's playlist
                    // directory, and each capture overwrites the file before it is copied into the
                    // cache.
                    val thumbFile = videoItem.getPlayListDir().resolve("thumb.jpg")
                    ImageKit.saveBitmapToFile(bitmap, thumbFile.absolutePath)
                    thumbFile.copyTo(newThumbFile, overwrite = true)
                    videoItem.thumbPath = newThumbFile.absolutePath
                }else{
                    RR.i("截图失败")
                }
                then()
            }
        } else {
            then()
        }
    }

    //将外部字幕复制到 app内文件夹
    fun copySubtitleToApp(uri: Uri, checkAndConvertUtf8: Boolean = true): File? {
        // Only local items can import subtitles; other items return null.
        val videoState = playItem.item as? VideoState ?: return null
        val subsDir = videoState.thisDir.resolve("import_subs")
        if (!subsDir.exists()) {
            subsDir.mkdirs()
        }
        val fileName = SubsKit.getFileName(uri) ?: "subtitle"
        // A unique file name keeps an earlier import with the same name from being overwritten.
        val file = FileKit.generateUniqueFile(subsDir, fileName)

        // The content is copied through the app's ContentResolver, and both streams are closed by
        // use.
        MyApp.applicationContext().contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { output ->
                input.copyTo(output)
            }
        }
        // Conversion to UTF-8 is optional and runs on the copied file only, leaving the source
        // untouched.
        if (checkAndConvertUtf8){
            SubsKit.convertToUtf8(file)
        }
        // 重新加载导入的字幕列表
        videoState.loadImportSubs()
        return file
    }

    /**
     * Stores the choice in memory and in selected_file.txt under import_subs, where the text is
     * the absolute path. It then rebuilds the current media item with only this subtitle. If there
     * is no current media item, only the record is written.
     */
    fun setCurrentSubs(file: File) {
        // 1. 记录选择的字幕文件
        val videoState = playItem.item as? VideoState
        videoState?.let {
            videoState.selectedSubs = file
            val subsDir = videoState.thisDir.resolve("import_subs")
            subsDir.mkdirs()
            val historyFile = subsDir.resolve("selected_file.txt")
            historyFile.writeText(file.absolutePath) // 直接覆盖写入新路径
        }

        // 2. 构建字幕配置
        val uri = Uri.fromFile(file)
        val mime = determineMimeType(uri)
        val subtitleConfig = MediaItem.SubtitleConfiguration.Builder(uri)
            .setMimeType(mime)
            .setLanguage("und") // optional
            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
            .build()

        // 3. 获取当前媒体项并重新设置
        val currentMediaItem = player.currentMediaItem ?: return
        val newMediaItem = currentMediaItem.buildUpon()
            .setSubtitleConfigurations(listOf(subtitleConfig))
            .build()

        // resetPosition is false, so the rebuilt item continues from the same position after
        // prepare.
        player.setMediaItem(newMediaItem, /* resetPosition = */ false)
        player.prepare() // 重新准备媒体源

    }

    // 在需要删除文件时调用
    fun delSubsFile(file: File) {
        // The file is deleted first. If it was the selected subtitle, the selection and media item
        // are cleared too. Then the list drops every entry equal to it.
        if (file.exists()) file.delete()
        val videoState = playItem.item as? VideoState
        if (videoState!=null){
            // 删除的是当前字幕时清除，并从导入列表中移除该文件
            if (videoState.selectedSubs == file){
                clearCurrentSubs()
            }
            // A new filtered list is assigned instead of changing the old one, so observers of
            // importSubs see the change.
            videoState.importSubs.value = videoState.importSubs.value
                .filter { it != file }
        }
    }

    /**
     * Mirrors setCurrentSubs: it removes the selection record, then rebuilds the current media
     * item with no subtitle configurations.
     */
    fun clearCurrentSubs() {
        // 1. 更新记录（删除选择记录文件）
        val videoState = playItem.item as? VideoState
        videoState?.let {
            videoState.selectedSubs = null
            val subsDir = videoState.thisDir.resolve("import_subs")
            if (subsDir.exists()) {
                val historyFile = subsDir.resolve("selected_file.txt")
                if (historyFile.exists()) historyFile.delete()
            }
        }
        // 2. 重建媒体项，去掉字幕配置
        val currentMediaItem = player.currentMediaItem ?: return
        val newMediaItem = currentMediaItem.buildUpon()
            .setSubtitleConfigurations(emptyList()) // 清空字幕列表
            .build()
        player.setMediaItem(newMediaItem, /* resetPosition = */ false)
        player.prepare()
    }

    /** 自动判断文件类型的函数 */
    fun determineMimeType(uri: Uri): String {
        val name = uri.toString().lowercase()
        return when {
            name.endsWith(".srt") -> MimeTypes.APPLICATION_SUBRIP
            name.endsWith(".vtt") -> MimeTypes.TEXT_VTT
            name.endsWith(".ssa") || name.endsWith(".ass") -> MimeTypes.TEXT_SSA
            name.endsWith(".ttml") || name.endsWith(".dfxp") -> MimeTypes.APPLICATION_TTML
            name.endsWith(".tx3g") -> MimeTypes.APPLICATION_TX3G
            name.endsWith(".mp4vtt") -> MimeTypes.APPLICATION_MP4VTT
            name.endsWith(".vobsub") -> MimeTypes.APPLICATION_VOBSUB
            name.endsWith(".pgs") -> MimeTypes.APPLICATION_PGS
            else -> MimeTypes.TEXT_UNKNOWN
        }
    }

    /**
     * The counters are read after finish, which does not change them, so the listener gets the
     * final per-item and total seconds.
     */
    private fun doFinish() {
        finish()
        DownloadEngine.adShowListener?.onPlayVideoFinish(timeSec, totalTimeSec)
    }

    //------ Ui 控制个字段部分---------------------------------------
    val playerActionListener = object : PlayerActionListener{
        override fun onPlayClick() {
            player.play()
            reSetHideControllerTime()
        }

        override fun onPauseClick() {
            // A paused toast is shown only when the controller is hidden or locked, since the play
            // button cannot show the state then.
            if (isLock || !isShowController) {
                toastText = LangState.getString(R.string.paused_status)
            }
            player.pause()
            reSetHideControllerTime()
        }


        override fun onSeek(pos: Long) {
            // The Compose position is set first, so the UI shows the target before the player
            // reports it.
            currentPosition = pos
            player.seekTo(currentPosition)
        }

        override fun onSpeedChange(speed: Float) {
            player.setPlaybackSpeed(speed)
            this@PlayerModel.speed = speed
        }

        @OptIn(UnstableApi::class)
        override fun onPlayPrevious() {
            // Only local files, playlist and radar items have neighbours. WebView items fall into
            // the empty else branch.
            reSetHideControllerTime()
            when (playItem.type) {
                PlayItemType.VideoState -> {
                    playItem.getPreVideoState()?.let {
                        onPlayVideoState(it)
                    }
                }

                PlayItemType.VideoItem -> {
                    when (playItem.videoItemFrom) {
                        VideoItemFrom.PlayList -> {
                            playItem.getPrePlayListVideoItem()?.let {
                                onPlayVideoItem(
                                    it,
                                    VideoItemFrom.PlayList,
                                    null
                                )
                            }
                        }

                        VideoItemFrom.Radar -> {
                            playItem.getPreRadarItem()?.let {
                                onPlayVideoItem(
                                    it,
                                    VideoItemFrom.Radar,
                                    playItem.radarItem
                                )
                            }
                        }
                        else -> {}
                    }
                }
            }
        }


        @OptIn(UnstableApi::class)
        override fun onPlayNext() {
            RR.i("playerModel.onPlayNext():${playItem.type}")
            reSetHideControllerTime()
            when (playItem.type) {
                PlayItemType.VideoState -> {
                    playItem.getNextVideoState()?.let {
                        onPlayVideoState(it)
                    } ?: run {
                        RR.i("playItem.getNextVideoState:null,没有下一个视频")
                    }
                }

                PlayItemType.VideoItem -> {
                    when (playItem.videoItemFrom) {
                        VideoItemFrom.PlayList -> {
                            playItem.getNextPlayListVideoItem()?.let {
                                onPlayVideoItem(
                                    it,
                                    VideoItemFrom.PlayList,
                                    null
                                )
                            }
                        }

                        VideoItemFrom.Radar -> {
                            playItem.getNextRadarItem()?.let {
                                onPlayVideoItem(
                                    it,
                                    VideoItemFrom.Radar,
                                    playItem.radarItem
                                )
                            }
                        }

                        else -> {}
                    }
                }
            }
        }

        override fun onFinish(isDel: Boolean) {
            // When the item is not being deleted, a thumbnail is captured before finishing. A
            // delete skips the capture, since the item is going away.
            if (!isDel) {
                //没有删除动作,则先截取必要缩略内容
                createThumbCurrent {
                    doFinish()
                }
            } else {
                doFinish()
            }
        }

        override fun onChangeQuality(quality: Int) {
            // All three checks must pass. For example, with {480: u1, 720: u2} at 720, choosing
            // 480 plays u1, while choosing 1080 or 720 does nothing.
            if (quality != currentQuality && qualityMap != null && qualityMap!![quality] != null) {
                currentQuality = quality
                val url = qualityMap!![quality]!!
                // For a VideoItem the new URL keeps the item's type and headers. If the cast
                // fails, the URL is played as M3u8 without headers.
                if (playItem.type == PlayItemType.VideoItem) {
                    val videoItem = (playItem.item as? VideoItem)
                    videoItem?.let {
                        playWithHeader(
                            url,
                            it.videoType,
                            it.okUrl.headers
                        )
                        RR.i("播放${quality}P:${url}")
                    } ?: run {
                        playWithHeader(url, VideoType.M3u8)
                    }

                }
            }
        }


        override fun onChangeResizeMode() {
            val modes = listOf(
                RESIZE_MODE_FIT,
                RESIZE_MODE_FILL,
                RESIZE_MODE_ZOOM,
                RESIZE_MODE_FIXED_WIDTH,
                RESIZE_MODE_FIXED_HEIGHT
            )
            // The cycle goes FIT, FILL, ZOOM, FIXED_WIDTH, FIXED_HEIGHT, then back to FIT. A mode
            // not in the list gives index -1, which becomes 0, and FIT.
            var index = modes.indexOf(playerViewResizeMode)
            index++
            if (index > modes.size - 1) index = 0
            playerViewResizeMode = modes[index]
            playerView.resizeMode = playerViewResizeMode
            val resizeToast = when (playerViewResizeMode) {
                RESIZE_MODE_FIT -> LangState.getString(R.string.resize_mode_fit)
                RESIZE_MODE_FIXED_WIDTH -> LangState.getString(R.string.resize_mode_fixed_width)
                RESIZE_MODE_FIXED_HEIGHT -> LangState.getString(R.string.resize_mode_fixed_height)
                RESIZE_MODE_FILL -> LangState.getString(R.string.resize_mode_fill)
                RESIZE_MODE_ZOOM -> LangState.getString(R.string.resize_mode_zoom)
                else -> ""
            }
            reSetHideControllerTime()
            toastText = resizeToast

        }

        override fun onTransform(
            scaleX: Float,
            scaleY: Float,
            translationX: Float,
            translationY: Float
        ) {
            playerView.scaleX = scaleX
            playerView.scaleY = scaleY
            playerView.translationX = translationX
            playerView.translationY = translationY
            // The toast shows only the horizontal scale, so a scaleX of 1.5 shows 150%.
            toastText = "${(scaleX * 100).toInt()}%"
            // The view counts as normal only when both scales are exactly 1 and both translations
            // are exactly 0.
            transformIsNormal = scaleX == 1f && scaleY == 1f && translationX == 0f && translationY == 0f
        }

        override fun onPlayVideoState(videoState: VideoState) {
            // For a missing file, only a toast is shown, and the current media keeps playing.
            if (videoState.isMissFile()) {
                SysKit.toast(LangState.getString(R.string.file_is_missing))
                return
            }
            // Playback is stopped before the capture, then playItem is replaced and autoPlay loads
            // it. onPlayVideoItem does not stop first.
            player.stop()
            createThumbCurrent {
                playItem = PlayItem(PlayItemType.VideoState, videoState)
                autoPlay()
            }
        }

        override fun onPlayVideoItem(
            videoItem: VideoItem,
            videoItemFrom: VideoItemFrom,
            radarItem: RadarItem?,
        ) {
            createThumbCurrent {
                // radarItem is assigned after construction but before autoPlay, so autoPlay and
                // the radar neighbour lookups see it.
                playItem = PlayItem(PlayItemType.VideoItem, videoItem, videoItemFrom)
                playItem.radarItem = radarItem
                autoPlay()
            }
        }

        override fun onBeforeDelVideoState(state: VideoState) {
            // Acts only when the item being deleted is the current one. It then moves on to the
            // auto-play choice, or stops and clears isReadyToThumb so no later capture uses the
            // deleted item.
            if (state === playItem.item) {
                playItem.getAutoPlayVideoState()?.let {
                    //继续播放下一个
                    onPlayVideoState(it)
                } ?: run {
                    //停止
                    isReadyToThumb = false
                    player.stop()
                }
            }
        }

        override fun onBeforeDelPlayListVideoItem(videoItem: VideoItem) {
            // The same rule applies to playlist items: continue with the auto-play choice, or stop
            // and disable capture when there is none.
            if (videoItem === playItem.item) {
                playItem.getAutoPlayPlayListVideoItem()?.let {
                    //继续播放下一个
                    onPlayVideoItem(it, VideoItemFrom.PlayList, null)
                } ?: run {
                    //停止
                    isReadyToThumb = false
                    player.stop()
                }
            }
        }

    }

}
