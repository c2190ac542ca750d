/*
 * Builds the main screen's content slot from the scaffold's padding. It stores the start inset in
 * shared state and draws a crossfading wallpaper when background images are enabled. It then lays
 * out a row: a navigation rail in landscape outside full screen, and a column holding the browser,
 * the body for the selected tab and an overlay of audio players. The tab index, current page and
 * full-screen flag come from MainState; wallpaper and night mode come from WallState. After the
 * layout it composes AutoPickVideo and starts a delayed theme check.
 */
package com.torrovia.videoui.main

import androidx.activity.compose.LocalActivity
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.torrovia.videolib.components.IconPainter
import com.torrovia.videolib.components.audio_player.GlobalAudioPlayer
import com.torrovia.videolib.components.browser.Browser
import com.torrovia.videolib.components.browser.home.IncognitoModeBody
import com.torrovia.videolib.components.browser.searchmode.SearchModePage
import com.torrovia.videolib.components.downloaded.DownloadedNavHost
import com.torrovia.videolib.components.exoplayer.audiomode.ExoPlayerAudioMode
import com.torrovia.videolib.components.nav.MyNavigationRail2
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videoui.pick_video.AutoPickVideo
import com.torrovia.videoui.state.MainState
import com.torrovia.wall.WallState
import dev.shreyaspatil.capturable.controller.CaptureController
import kotlinx.coroutines.delay

/** [NavMain] 的内容槽，含侧边栏、浏览器、下载页与全局播放器。 */
internal class NavMainPaddingContent(
    private val paddingStart: MutableState<Dp>,
    private val isShowBgImage: Boolean,
    private val webViewEngine: WebViewEngine,
    private val isLandscape: Boolean,
    private val sideNavWidth: MutableState<Dp>,
    private val iconPainter: IconPainter,
    private val alpha: Float,
    private val captureController: CaptureController,
    private val colorAni: State<Color>,
    private val downloadedNavController: NavHostController,
) {
    /**
     * The operator lets the holder be called like a composable function with the padding the
     * scaffold supplies.
     */
    @Composable
    operator fun invoke(paddingGlobal: PaddingValues) {
        // This writes the start inset, resolved for the current layout direction, into the shared
        // state on every recomposition, so readers of paddingStart always get the latest value.
        paddingStart.value = paddingGlobal.calculateStartPadding(LocalLayoutDirection.current)
        if (isShowBgImage) {
            Crossfade(WallState.currentWallPaper, animationSpec = tween(1300), label = "") {
                EntranceColorImage(it)
            }
        }

        // The browser shows only on tab 0 while the engine is off its home page and out of search
        // mode; for example, index 0 with currentIsHome false and searchMode false gives true, and
        // any other index gives false.
        val isBrowserShown = MainState.bottomBarIndex == 0 && !webViewEngine.currentIsHome.value && !webViewEngine.searchMode

        val activity = LocalActivity.current

        val listDownloadingState = rememberLazyListState()
        val gridDownloadingState = rememberLazyGridState()

        // Until the combined flow first emits, this holds an empty list.
        val allFiles = FolderAction.currentFolderState.allFilesCombine.collectAsState(listOf()).value

        Row(Modifier.fillMaxSize().padding(paddingGlobal)) {
            // 如果不是全屏模式且不是竖屏模式 显示侧滑导航栏
            if(!MainState.isFullScreen && isLandscape) {
                MyNavigationRail2(
                    sideNavWidth,
                    iconPainter,
                    alpha,
                    MainState.bottomBarIndex,
                    onClick = {MainState.bottomBarIndexSet(it)}
                )
                if(!isShowBgImage) VerticalDivider()
            }

            // weight(1f) with a zero base width makes the column fill whatever width the rail and
            // divider leave.
            Column(Modifier.weight(1f).width(0.dp)) {
                if(!isShowBgImage) HorizontalDivider()

                Box(Modifier.weight(1f).fillMaxWidth()) {
                    val isHomeTab = MainState.bottomBarIndex == 0
                    // The browser is composed on every tab and gets isBrowserShown as a flag. Its
                    // back callback sends the task to the background on the Home page and
                    // otherwise navigates back; with no activity it does nothing on Home.
                    webViewEngine.Browser(PaddingValues(), isBrowserShown, isHomeTab) {
                        if(MainState.currentPage == Page.Home) {
                            activity?.moveTaskToBack(true)
                        } else MainState.navBack()
                    }
                    when(MainState.bottomBarIndex) {
                        0 -> {
                            // The home or incognito body takes the browser's place only while the
                            // browser is hidden and search mode is off.
                            if(!isBrowserShown && !webViewEngine.searchMode) {
                                if (webViewEngine.currentIsIncognitoMode) {
                                    IncognitoModeBody(PaddingValues())
                                } else {
                                    HomePageBody(PaddingValues(), webViewEngine, captureController, colorAni, isShowBgImage, alpha)
                                }
                                // With a Unit key, the collector starts each time this branch
                                // enters composition. It clears isUsingSearchBar whenever the
                                // observed tab index is not 0.
                                LaunchedEffect(Unit) {
                                    snapshotFlow { MainState.bottomBarIndex }.collect {
                                        if(it != 0) webViewEngine.isUsingSearchBar = false
                                    }
                                }
                            }
                            // In search mode the search page is drawn in the same box instead of
                            // the home body.
                            if(webViewEngine.searchMode) SearchModePage(webViewEngine, PaddingValues())
                        }
                        1 -> {
                            DownloadingPageBodyAd(PaddingValues(), listDownloadingState)
                        }
                        2 -> {
                            DownloadedNavHost(allFiles, downloadedNavController, PaddingValues())
                        }
                    }
                    // Declared after the tab bodies, this overlay draws on top of them, with the
                    // global player pinned to the bottom centre.
                    Box(Modifier.fillMaxSize().padding(PaddingValues())) {
                        GlobalAudioPlayer(Modifier.align(Alignment.BottomCenter))
                        // 不在主页标签时 显示音频模式播放器
                        if(MainState.bottomBarIndex != 0) ExoPlayerAudioMode()
                    }
                }
            }
        }


        // This is composed outside the row, so it does not depend on the selected tab.
        AutoPickVideo()

        LaunchedEffect(Unit) {
            // Each time this content enters composition, it waits 500 ms and then switches to the
            // day theme unless night mode is set.
            delay(500)
            if(!WallState.isNightMode) SwitchThemeState.switchToDay()
        }
    }
}
