/*
 * Builds the browser's TopAppBar for a WebViewEngine in one of two shapes, chosen by its shared
 * searchMode flag. In search mode the title row holds the engine switch, a text field bound to
 * SearchState.inputText, and a scan or clear button. Otherwise the row shows a site or state icon,
 * the URL, and a stop or refresh button, and the actions slot is filled. Tapping the URL sets
 * searchMode true and empties the input. The Go key, the system back key and the navigation back
 * arrow set it false. The caller's icon color is used only on the home page.
 */
package com.torrovia.videolib.components.browser.topbar

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.torrovia.video.R
import android.app.Activity
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.videolib.activity.MyCaptureActivity
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.SearchState
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.kit.UrlKit.urlRemoveHttpStr
import kotlinx.coroutines.delay

private val scanIcon: @Composable () -> Unit = {
    Icon(
        imageVector = ImageVector.vectorResource(R.drawable.qr_code_scanner),
        contentDescription = "scan"
    )
}

private val clearIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = "clear"
    )
}

private val stopIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = "stop"
    )
}

private val refreshIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "refresh"
    )
}

@Composable
fun WebViewEngine.SearchModeTopBar(
    alpha     : Float,
    onShowMainMenu: () -> Unit,
    onGoTabClick: () -> Unit,
    iconColor : State<Color>?,
    mainMenu  : @Composable () -> Unit
) {

    // Only the container's alpha changes. For example, alpha 0.5f draws the default container
    // color half transparent so content behind it shows through.
    val containerColor = TopAppBarDefaults.topAppBarColors().containerColor.copy(alpha = alpha)

    // The title, navigation icon and actions each derive the tint the same way. The caller's color
    // is used only when currentIsHome is true and iconColor is non-null; otherwise
    // LocalContentColor.current is used.
    TopAppBar(
        title = {
            val iconColor2 = if (currentIsHome.value) (iconColor?.value  ?: LocalContentColor.current) else LocalContentColor.current
            Row(
                modifier = Modifier
                    .border(2.dp, iconColor2, RoundedCornerShape(8.dp))
                    .animateContentSize(
                        animationSpec = tween(
                            durationMillis = 120,
                            delayMillis = 45,
                            easing = LinearEasing
                        )
                    )
                    .padding(start = 4.dp, end = 2.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (searchMode) {
                    // The helpers are plain private functions rather than extensions, so the
                    // engine and the Row scope are passed explicitly; the Row scope is needed to
                    // use weight().
                    SearchModeRowContent(this@SearchModeTopBar, this@Row)
                } else {
                    NotSearchModeRowContent(this@SearchModeTopBar, this@Row, iconColor2)
                }
            }
        },
        navigationIcon = {
            val iconColor2 = if (currentIsHome.value) (iconColor?.value  ?: LocalContentColor.current) else LocalContentColor.current
            NavigationBar(
                iconColor = iconColor2
            )
        },
        actions = {
            if (!searchMode) {
                // Actions are composed only outside search mode, which leaves the title row more
                // width while typing.
                val iconColor2 = if (currentIsHome.value) (iconColor?.value ?: LocalContentColor.current) else LocalContentColor.current

                Actions(
                    iconColor       = iconColor2,
                    onShowMainMenu  = onShowMainMenu,
                    onGoTabClick    = onGoTabClick,
                    mainMenu        = mainMenu
                )
            }
        },
        colors          = TopAppBarDefaults.topAppBarColors().copy(containerColor = containerColor),
    )
}

/**
 * Builds the editing row: engine picker, input field, then a trailing button that scans when the
 * input is empty and clears when it is not. It also registers back-key handling and auto-focus,
 * both of which last only while this content is composed.
 */
@Composable
private fun SearchModeRowContent(
    engine: WebViewEngine,
    rowScope: RowScope,
) {
    // This scope is tied to this composable, so any coroutine launched in it by
    // SearchState.onValueChange is cancelled once search mode's row leaves composition.
    val currentCompositionContext = rememberCoroutineScope()

    // Remembered so the same requester stays attached to the field and is the one the
    // LaunchedEffect below focuses.
    val focusRequester = remember { FocusRequester() }

    // Comes first in the Row, so the engine icon sits at the start of the field.
    SearchEngineSwitch()

    with(rowScope) {
        // weight(1f) gives the field all width left after the picker and the trailing button. On
        // the IME Go action, engine.onGo() runs first and only then is search mode left.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(48.dp)
        ) {
            //输入框
            BasicTextField(
                value = SearchState.inputText,
                onValueChange = {
                    SearchState.onValueChange(it, currentCompositionContext)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.CenterStart)
                    .focusRequester(focusRequester),
                textStyle = TextStyle(
                    color   = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Start,
                    lineHeight = 22.sp
                ),
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Go
                ),
                keyboardActions = KeyboardActions(
                    onGo = {
                        engine.onGo()
                        engine.searchMode = false
                    }
                ),
                singleLine = true,
                maxLines = 1,
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary)
            )
        }
    }

    //二维码按钮
    if (SearchState.inputText.isEmpty()) {
        //二维码扫描
        val activity = (LocalActivity.current as Activity?)

        // The launcher is registered only while the input is empty. A result counts only if the
        // code is RESULT_OK and a "SCAN_RESULT" string extra is present; cancelled or empty scans
        // change nothing.
        val launcher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val scanResult = result.data?.getStringExtra("SCAN_RESULT")
                scanResult?.also {

                    // The scanned text is handed to the engine as-is; the input field is not
                    // updated here.
                    engine.scanQrCodeResult = it

                }
            }
        }

        // LocalActivity can be null, in which case tapping the scan button does nothing.
        val bScanQrCodeClick: () -> Unit = {
            activity?.let { activity ->
                val intent = Intent(activity, MyCaptureActivity::class.java)
                launcher.launch(intent)
            }
        }

        //扫描二维码图标
        IconButton(
            onClick = bScanQrCodeClick,
            content = {
                Icon(
                    painter = painterResource(id = R.drawable.qr_code),
                    contentDescription = "search",
                    modifier = Modifier
                        .size(20.dp),
                    tint = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
        )
    } else {
        //清空按钮
        IconButton(
            onClick = {
                SearchState.inputText = ""
            },
            content = {
                Icon(
                    Icons.Rounded.Clear,
                    contentDescription = "search",
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
        )
    }

    /** 处理系统返回键 */
    BackHandler {
        // While this row is composed, back leaves search mode rather than passing the event to the
        // activity or other handlers.
        engine.searchMode = false
    }

    /** 处理焦点 */
    LaunchedEffect(Unit){
        // Keyed on Unit, so this runs once each time search mode's row enters composition. It
        // waits 100 ms and then focuses the field, so the caret lands there without a tap.
        delay(100)
        focusRequester.requestFocus()
    }
}

/**
 * Builds the address row: a leading icon, the tappable URL text, and, off the home page, a stop or
 * refresh button driven by load progress.
 */
@Composable
private fun NotSearchModeRowContent(
    engine: WebViewEngine,
    rowScope: RowScope,
    iconColor2: Color,
) {
    // Branches are checked in order: incognito, home, favicon, fallback search icon. For example,
    // an incognito fragment on the home page still shows the incognito icon. The incognito check
    // reads DownloadEngine.webViewEngine, not the engine parameter.
    DownloadEngine.webViewEngine?.currentFragment.let { currentFragment ->
        if (DownloadEngine.webViewEngine != null && currentFragment != null && currentFragment.incognitoMode) {
            Icon(
                painter = painterResource(id = R.drawable.incognito),
                contentDescription = "search",
                modifier = Modifier
                    .size(20.dp),
                tint = iconColor2
            )
        } else if (engine.currentIsHome.value) {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = "search",
                modifier = Modifier
                    .size(20.dp),
                tint = iconColor2
            )
        } else {
            // If the fragment, the view model or the icon is null, iconWidget is null and the
            // search icon is shown instead.
            val iconWidget = engine.currentFragment?.viewModel?.icon?.asImageBitmap()
            if (iconWidget != null) {
                Image(
                    bitmap = iconWidget,
                    contentDescription = "search",
                    modifier = Modifier.size(20.dp)
                )
            } else {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = "search",
                    modifier = Modifier
                        .size(20.dp),
                    tint = iconColor2
                )
            }
        }

        //网址
        val url = urlRemoveHttpStr(if (engine.currentIsHome.value) LangState.getString(R.string.search_or_web_url) else engine.currentFragment?.viewModel?.currentUrl ?: "",
                LangState.getString(R.string.search_or_web_url))

        //布局间距
        Spacer(modifier = Modifier.width(2.dp))

        //进入搜索框按钮
        with(rowScope) {
            // Shows the localized search_or_web_url text on the home page; otherwise it shows the
            // current URL passed through urlRemoveHttpStr, or an empty string if there is none.
            // With weight(1f) the text fills the remaining width and ellipsizes long URLs on one
            // line.
            Text(
                text = url,
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = 2.dp)
                    .clickable(interactionSource = null, indication = null) {
                        // Entering search mode swaps this row for SearchModeRowContent on the next
                        // composition.
                        engine.searchMode = true
                        // Emptying the input means search mode opens with a blank field, which
                        // also shows the scan button instead of clear.
                        SearchState.inputText = ""
                    },
                color = iconColor2,
                fontSize = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }

        //停止加载或刷新按钮
        if (engine.currentIsHome.value.not()) {
            // No button appears if the fragment, the view model or progress is null. Progress
            // below 1f counts as loading: 0.4f shows stop and 1f shows refresh.
            engine.getCurrentWebViewFragment()?.viewModel?.progress?.let { progress ->

                val btnModifier = Modifier.size(24.dp)
                //停止按钮
                if (progress < 1f) {
                    // Progress comes from getCurrentWebViewFragment(), but stop acts on
                    // engine.currentFragment.
                    val onClick: () -> Unit = { engine.currentFragment?.stopLoading() }
                    IconButton(
                        onClick = onClick,
                        modifier = btnModifier,
                        content = {
                            Icon(
                                painter = painterResource(id = R.drawable.stop),
                                contentDescription = "stop",
                                modifier = Modifier.size(20.dp),
                                tint = iconColor2
                            )
                        }
                    )
                } else {
                    //刷新按钮
                    val onClick: () -> Unit = { engine.currentFragment?.refreshPage() }
                    // Like stop, refresh targets engine.currentFragment and does nothing when it
                    // is null.
                    IconButton(
                        onClick = onClick,
                        modifier = btnModifier,
                        content = {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = "refresh",
                                modifier = Modifier.size(20.dp),
                                tint = iconColor2
                            )
                        }
                    )
                }
            }
        }
    }
}
