/*
 * Shows a text split into lines under its URL, optionally next to a master text, depending on
 * whether a master URL was passed. onCreate reads the url, master_url and name extras and splits
 * M3u8DetailData.m3u8DetailText into lines, then Entrance shows Details alone when master_url is
 * absent, or Main with two tabs otherwise. Main switches between Master, which shows
 * m3u8MasterText, and Details, which lists the lines. Every view opens with UrlUi, a row that
 * copies its URL on tap and can expand. Callers must fill the shared texts before starting the
 * activity, and onDestroy empties them unless the activity is only being recreated for a
 * configuration change.
 */
package com.torrovia.videolib.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.core.view.WindowInsetsControllerCompat
import com.torrovia.video.activity.MyBaseActivity
import com.torrovia.videolib.core.DownloadEngine
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.kit.SysKit

class M3u8DetailsActivity : MyBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a url there is nothing to show, so the activity finishes and returns before any
        // content is set.
        val url = intent.getStringExtra("url") ?: run {
            finish()
            return
        }

        enableEdgeToEdge()

        val masterUrl = intent.getStringExtra("master_url")
        val name = intent.getStringExtra("name") ?: "Details"
        // An empty text still yields a one-element list holding an empty string, so the list shows
        // one blank row.
        val list = M3u8DetailData.m3u8DetailText.lines()

        val statusBarController = WindowInsetsControllerCompat(window, window.decorView)

        setContent {
            // When DownloadEngine supplies a theme wrapper, it receives the status bar controller;
            // otherwise a plain MaterialTheme is used.
            val themeParent = DownloadEngine.themeParent
            if (themeParent == null) {
                MaterialTheme { Entrance(masterUrl, url, list, name) }
            } else {
                themeParent(statusBarController) { Entrance(masterUrl, url, list, name) }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // During a configuration change the recreated activity reads the same texts in its
        // onCreate, so they are only emptied on a real exit.
        if (!isChangingConfigurations) {
            M3u8DetailData.m3u8DetailText = ""
            M3u8DetailData.m3u8MasterText = ""
        }
    }

    /**
     * A null master URL means no master view, so Details fills the scaffold directly; otherwise
     * Main adds tabs and applies the scaffold padding itself.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Entrance(masterUrl: String?, url: String, list: List<String>, name: String) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("M3u8 Details") },
                    navigationIcon = { IconButton({ finish() }) { Icon(Icons.Default.ArrowBack, "") } },
                )
            },
        ) { paddingValues ->
            if (masterUrl == null) Details(paddingValues, url, list)
            else Main(paddingValues, masterUrl, url, list, name)
        }
    }
}

/**
 * Renders nothing for a null text; otherwise text labels the URL row while the body always comes
 * from m3u8MasterText, and the whole column scrolls so long master text stays reachable.
 */
@Composable
fun Master(text: String?){
    text ?: return
    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
        UrlUi(text)
        HorizontalDivider()
        Row {
            Spacer(Modifier.weight(1f))
            val context = LocalContext.current
            // Copies the full master text, not the URL shown above it, which UrlUi copies on its
            // own tap.
            TextButton(onClick = {
                SysKit.copyToClipboard(
                    context,
                    M3u8DetailData.m3u8MasterText,
                    LangState.getString(R.string.copied)
                )
            }) {
                Text("复制")
            }
        }
        Text(M3u8DetailData.m3u8MasterText, fontSize = 14.sp)
    }
}

/**
 * Unlike Master, only the line list scrolls, so the URL row and copy button stay fixed above it.
 */
@Composable
fun Details(paddingValues: PaddingValues, url: String, list: List<String>) {
    Column(modifier = Modifier.padding(paddingValues)){
        UrlUi(url)
        HorizontalDivider()
        Row {
            Spacer(Modifier.weight(1f))
            val context = LocalContext.current
            TextButton(onClick = {
                SysKit.copyToClipboard(
                    context,
                    M3u8DetailData.m3u8DetailText,
                    LangState.getString(R.string.copied)
                )
            }) {
                Text("复制")
            }
        }
        // weight(1f) gives the lazy list the remaining bounded height of the column, which it
        // needs to scroll.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f) ) {
            items(list){ item -> Text(item) }
        }

    }
}

/**
 * mText is the master URL passed in by Entrance; tab 0 shows Master and tab 1 shows the details
 * labelled with name.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Main(
    paddingValues: PaddingValues,
    mText: String?,
    url: String,
    list: List<String>,
    name: String
) {
    // Starts on tab 1 so the details open first; remember keeps the choice across recompositions
    // but not across activity recreation.
    val tabIndex = remember { mutableIntStateOf(1) }
    Column(modifier = Modifier.padding(paddingValues)) {
        PrimaryTabRow(selectedTabIndex = tabIndex.intValue) {
            Tab(
                selected = tabIndex.intValue == 0,
                onClick = { tabIndex.intValue = 0 },
                text = { Text("主列表",) }
            )
            Tab(
                selected = tabIndex.intValue == 1,
                onClick = { tabIndex.intValue = 1},
                text = { Text(name) }
            )
        }
        // Details gets zero padding because this column has already applied the scaffold padding.
        if (tabIndex.intValue == 0)
            Master (mText)
        else Details(PaddingValues(0.dp), url, list)
    }
}

/**
 * Tapping the text copies url with the localized copied message, and the arrow toggles between one
 * ellipsized line and at most 20 lines.
 */
@Composable
fun UrlUi(url: String) {
    // Each UrlUi call keeps its own flag, so the URL rows in Master and Details expand
    // independently.
    var isExpand by remember { mutableStateOf(false) }
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .padding(horizontal = 8.dp)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            url,
            modifier = Modifier
                .weight(1f)
                .clickable {
                    SysKit.copyToClipboard(
                        context,
                        url,
                        LangState.getString(R.string.copied)
                    )
                },
            color = Color.Blue,
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (isExpand) 20 else 1
        )
        IconButton(onClick = { isExpand = !isExpand }) {
            Icon(
                imageVector = if (isExpand) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = "more"
            )
        }
    }
}
