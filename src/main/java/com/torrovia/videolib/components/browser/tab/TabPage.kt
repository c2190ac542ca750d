/*
 * Shows the engine's open web views as a grid of tabs, under a top bar that goes back or opens a
 * new tab. TabPage is an extension on WebViewEngine: it passes that engine and onNavBack to
 * TabTopBar, and passes the Scaffold padding to TabList. Both new-tab actions call addOneView and
 * then onNavBack, so opening a tab always leaves this page. Each grid cell is built by
 * TabGridItem.
 */
package com.torrovia.videolib.components.browser.tab

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.torrovia.videolib.R
import com.torrovia.videolib.core.webview.WebViewEngine

/**
 * 标签总页面（LazyVerticalGrid）
 */
@Composable
fun WebViewEngine.TabPage(
    onNavBack: () -> Unit,
    defaultImg: State<Any?>
) {
    // BackHandler is set up inside the topBar slot, so the system back gesture calls onNavBack
    // just like the arrow button.
    Scaffold(
        topBar = {
            TabTopBar(this@TabPage, onNavBack)
            BackHandler { onNavBack() }
        }
    ) { paddingValues ->
        TabList(this@TabPage, Modifier.padding(paddingValues), onNavBack, defaultImg)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TabTopBar(engine: WebViewEngine, onNavBack: () -> Unit) {
    // Both action buttons first add a view to the engine and then navigate back. The first passes
    // null and true, and is paired with the incognito icon.
    TopAppBar(
        title = { Text(stringResource(R.string.tab_bar_label)) },
        navigationIcon = {
            IconButton(onClick = { onNavBack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
            }
        },
        actions = {
            IconButton(onClick = {
                engine.addOneView(null, true)
                onNavBack()
            }) {
                Icon(painterResource(R.drawable.webview_incognito), null)
            }
            IconButton(onClick = {
                engine.addOneView()
                onNavBack()
            }) {
                Icon(painterResource(R.drawable.tab_original), null)
            }
        }
    )
}

@Composable
private fun TabList(
    engine: WebViewEngine,
    modifier: Modifier,
    onNavBack: () -> Unit,
    defaultImg: State<Any?>
) {
    val configuration = LocalConfiguration.current
    // Any orientation other than landscape, including undefined, counts as portrait. So portrait
    // gives 2 columns and landscape gives 4.
    val isPortrait = configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
    val columnCount = if (isPortrait) 2 else 4

    LazyVerticalGrid(
        columns = GridCells.Fixed(columnCount),
        modifier = modifier.fillMaxSize()
    ) {
        val windowViewList = engine.windowViewList
        // Items are keyed by tagId, so item state follows its tab when the list changes, and
        // tagIds must be unique. The single contentType lets all cells share one reuse pool.
        items(
            count = windowViewList.size,
            key = { windowViewList[it].tagId },
            contentType = { "web_view" }
        ) { index ->
            TabGridItem(windowViewList, engine, onNavBack, defaultImg)(this, index)
        }
    }
}
