/*
 * Builds the app's root screen as two stacked layers: a main layer with top bar, bottom navigation
 * bar, snackbar host and content, and an overlay layer for the tab page and guide. NavMain reads
 * global state from MainState, WallState, SettingsState and PlayerState. From it, NavMain derives
 * whether the wallpaper home view is shown, the toolbar opacity and the tint, and passes them into
 * a Scaffold. StatusBarController recomputes the status bar icon color whenever wallpaper, page,
 * theme, incognito mode or orientation changes. A navigation listener keeps FolderAction's current
 * folder in step with the folder route.
 */
package com.torrovia.videoui.main

import android.content.res.Configuration
import androidx.activity.compose.LocalActivity
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.offset
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsControllerCompat
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.torrovia.video.R
import com.torrovia.video.ads.isLandscape
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.IconPainter
import com.torrovia.videolib.components.browser.tab.TabPage
import com.torrovia.videolib.components.nav.BottomNavigationBar
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.player.PlayerState
import com.torrovia.videoui.guide.GuidePage
import com.torrovia.videoui.state.MainState
import com.torrovia.videoui.state.SettingsState
import com.torrovia.wall.WallState
import dev.shreyaspatil.capturable.controller.rememberCaptureController
import kotlinx.coroutines.launch

/**
 * @param statusBarController  状态栏颜色设置
 */

@Composable
fun Entrance(
    webViewEngine: WebViewEngine, statusBarController: WindowInsetsControllerCompat,
    privacyOptionsRequired: @Composable (isRequired: MutableState<Boolean>) -> Unit
) {
    /**
     * 整个页面分成两层，
     * 最底下就是首页 NavMain，这个里面会有一个topbar 和一个ButtomBar，这个就是真正的主页
     * 上面一层是 NavSecondPage，覆盖在首页之上
     */

    Surface {
        // The main layer is emitted first so that the second layer, emitted after it in the same
        // Surface, draws over it.
        NavMain(webViewEngine, statusBarController, privacyOptionsRequired)
        NavSecondPage(webViewEngine, statusBarController)
    }
}

@Composable
fun NavMain(
    webViewEngine: WebViewEngine, statusBarController: WindowInsetsControllerCompat,
    privacyOptionsRequired: @Composable (isRequired: MutableState<Boolean>) -> Unit
) {
    // A new IconPainter is built on each composition and filled with the painters below before it
    // is handed to the bottom bar and content.
    val iconPainter = IconPainter()

    val playList = rememberVectorPainter(ImageVector.vectorResource(R.drawable.playlist_play))
    val homeOutlined = rememberVectorPainter(Icons.Outlined.Home)
    val homeFilled = rememberVectorPainter(Icons.Filled.Home)
    val downing = rememberVectorPainter(ImageVector.vectorResource(R.drawable.downloading))
    val downingFilled =
        rememberVectorPainter(ImageVector.vectorResource(R.drawable.downloading_fill))
    val downoaded = rememberVectorPainter(ImageVector.vectorResource(R.drawable.folder_outline))
    val downoadedFilled = rememberVectorPainter(ImageVector.vectorResource(R.drawable.folder_fill))

    iconPainter.apply {
        this.homeFill = homeFilled
        this.homeOutline = homeOutlined
        this.downloadingFill = downingFilled
        this.downloadingOutline = downing
        this.downloadedFill = downoadedFilled
        this.downloadedOutline = downoaded
        // The playlist icon uses one painter for both states, so its selected and unselected icons
        // look the same.
        this.playlistFill = playList
        this.playlistOutline = playList
    }

    // True only when the engine is on its home page, search mode is off, wallpaper is enabled and
    // the first bottom tab is selected.
    val showBottomBar = run {
        webViewEngine.currentIsHome.value && !webViewEngine.searchMode &&
                !WallState.isDisableWallPaper && MainState.bottomBarIndex == 0
    }

    StatusBarController(webViewEngine, showBottomBar, statusBarController)

    // showBottomBar already requires tab index 0 and wallpaper enabled, so this is
    // WallState.toolBarOpacity exactly when showBottomBar is true, and 1f otherwise.
    val opcity =
        if (MainState.bottomBarIndex == 0 && !WallState.isDisableWallPaper &&
            showBottomBar
        ) WallState.toolBarOpacity else
            1f
    // With wallpaper disabled the theme's content color is kept; otherwise the wallpaper's
    // fontColor is used, and changes fade over 300 ms.
    val contentColor = if (WallState.isDisableWallPaper) LocalContentColor.current else WallState.currentWallPaper.fontColor
    val animatedColor = animateColorAsState(
        targetValue = contentColor,
        animationSpec = tween(300),
        label = "tint"
    )

    val captureController = rememberCaptureController()

    val snackBarState = remember {
        SnackbarHostState()
    }


    val scope = rememberCoroutineScope()
    val activity = LocalActivity.current
    // 下载完成提示（带播放按钮）
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the collector starts once and runs for as long as NavMain stays
        // composed.
        collectLastCompletedVideoState(snackBarState, activity)
    }
    val navController = rememberNavController()
    // Remembered so that the same listener instance is both added and later removed.
    val listener = remember {
        NavController.OnDestinationChangedListener { _, destination, arguments ->
            FolderAction.setSubsFolders(destination.route == "common_subs")
            if (destination.route == "folder/{folderId}") {
                // If the folderId argument is absent, folder 0 is loaded.
                val folderId = arguments?.getString("folderId")?.toLong() ?: 0L
                val folderState = FolderRepository.getFolderState(folderId)
                // The filtered file list is computed before the state is published as the current
                // folder.
                folderState.calFilterFiles()
                RR.i("计算:${folderState.folderName}")
                FolderAction.currentFolderState = folderState
            }
        }
    }
    // Keyed on the controller; the listener is detached when NavMain leaves composition or the
    // controller changes.
    DisposableEffect(navController) {
        navController.addOnDestinationChangedListener(listener)
        onDispose { navController.removeOnDestinationChangedListener(listener) }
    }
    // Passed to the top bar as the back action for the downloaded view; it pops one entry off the
    // content's back stack.
    val bottomBarApi: () -> Unit = remember(navController) {
        {
            navController.popBackStack()
        }
    }

    // Height state starts at 0.dp and is shared by the top bar and the content; the IME height
    // below goes only to the content.
    val setHeight = run {
        remember {
            mutableStateOf(0.dp)
        }
    }
    val imeSetHeight = remember {
        mutableStateOf(0.dp)
    }
    // This local value is read from the current configuration, unlike the isLandscape() function
    // used in StatusBarController.
    val isLandscape = (LocalConfiguration.current.orientation ==
            Configuration.ORIENTATION_LANDSCAPE)

    val context = LocalContext.current
    Scaffold(
        modifier = Modifier.offset(
        x = if (PlayerState.isOpenPlayer()) { // 播放器打开时移出屏幕而不是删除
            // Shifting the Scaffold far off screen keeps NavMain composed, so its remembered state
            // survives while the player is open.
            10000.dp
        } else 0.dp
    ),
        topBar = {
            NavMainTopBar(opcity, context, isLandscape, setHeight,
                webViewEngine, captureController, statusBarController,
                showBottomBar, privacyOptionsRequired, onDownloadedBackClick = bottomBarApi)
        }, bottomBar = {
            if (MainState.isFullScreen.not() && isLandscape.not()) {
                // Shown only in portrait and when not in full screen; a tap stores the new index
                // in MainState.
                BottomNavigationBar(
                    iconPainter,
                     opcity,
                    MainState.bottomBarIndex,
                    onIndexChange = remember {
                        {
                            MainState.bottomBarIndexSet(it)
                        }
                    }
                )
            }
        }, content = { NavMainPaddingContent(
                imeSetHeight, showBottomBar, webViewEngine, isLandscape, setHeight,
                iconPainter,  opcity, 
                captureController, animatedColor, navController
            )(it) }, snackbarHost = {
            SnackbarHost(hostState = snackBarState)
        })
}

@Composable
fun StatusBarController(
    webViewEngine: WebViewEngine,
    isShowBgImage: Boolean,
    statusBarController: WindowInsetsControllerCompat,

    ) {
    // darkLightMode 0 follows the system theme, 2 forces dark, and any other value, for example 1,
    // means light.
    val isDarkMode = run {
        when {
            SettingsState.darkLightMode == 0 -> {
                isSystemInDarkTheme()
            }

            SettingsState.darkLightMode == 2 -> {
                true
            }

            else -> false
        }
    }
    // The effect restarts whenever any of these keys changes, recomputing the icon color from the
    // latest values.
    LaunchedEffect(
        isShowBgImage, WallState.currentWallPaper, WallState.currentWallPaper.fontColor, MainState.currentPage,
        isDarkMode, webViewEngine.currentIsIncognitoMode, isLandscape()
    ) {
               // Incognito mode always follows isDarkMode. Only when the background image is
               // shown, wallpaper is enabled and the page is Home does the wallpaper decide; for
               // example, a white fontColor gives true. Every other case falls back to isDarkMode.
               val iconWhite = run {
                  if (webViewEngine.currentIsIncognitoMode) isDarkMode else {
                      if (isShowBgImage) {
                          // When called from NavMain, isShowBgImage already implies wallpaper is
                          // enabled, so this branch is reached only for other callers.
                          if (!WallState.isDisableWallPaper) {
                              if (MainState.currentPage == Page.Home) {
                                      RR.i("触发4")
                                  WallState.currentWallPaper.fontColor == Color.White
                              } else {
                                      RR.i("触发3:isDarkMode:$isDarkMode")
                                  isDarkMode
                              }
                          } else {
                                  RR.i("触发2:isDarkMode:$isDarkMode")
                              isDarkMode
                          }
                      } else {
                              RR.i("触发1:isDarkMode:$isDarkMode")
                              isDarkMode
                          }
                          
                      }

                  }
            RR.i("iconWhite:$iconWhite")
            // Applies the computed flag to the window's status bar icons through the passed
            // controller.
            changeStatusBarMode(statusBarController, iconWhite)
        }

}

/**
 * 第二个屏显层
 *
 */
@Composable
fun NavSecondPage(
    webViewEngine: WebViewEngine, statusBarController: WindowInsetsControllerCompat,
) {
    // The tab page slides in vertically when the current page is Tab; going back goes through
    // MainState.navBack, and MainState.homeCapture is passed along.
    PageNav.AnimatedPageVertically(Page.Tab) {
            webViewEngine.TabPage(onNavBack = remember {
                {
                    MainState.navBack()
                }
            }, MainState.homeCapture)
    }

    // Emitted after the tab page, so the guide draws above both the tab page and the main layer.
    if (MainState.currentPage == Page.Guide) {
        GuidePage(statusBarController)
    }


}
