/*
 * Builds the app's own browsing-history screen in Compose. BrowserHistoryPage owns the search
 * toggle, the query text and a filtered snapshot of entries. It hands the toggle to ThisTopBar and
 * shows either the live HistoryState.historyList or that snapshot through ThisList. SearchBar
 * writes each keystroke into the shared query state and calls back so the page can refill the
 * snapshot from HistoryState.search. The top bar also raises a confirmation dialog whose confirm
 * runs deleteAllHistory inside ioLaunch. ThisMenu is a dropdown that copies an entry's URL and,
 * when showMore is set, opens history for that URL's domain.
 */
package com.torrovia.videolib.components.browser.history

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.downloaded.ConfirmCommon
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.HistoryState
import com.torrovia.videolib.data.room.WebUrl
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.UrlKit
import com.torrovia.videolib.kit.ioLaunch

// 历史记录页面，app本地的，不是系统的
@Composable
fun BrowserHistoryPage(onCloseHistoryPage: () -> Unit) {
    // Shared with ThisTopBar, whose search icon flips it; it decides whether the search row
    // appears and which list ThisList receives.
    val isShowSearch = remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            ThisTopBar(
                onCloseHistoryPage = onCloseHistoryPage,
                isShowSearch
            )
        }
    ) { paddingValues ->
        val itemsList: MutableState<List<WebUrl>> =
            remember { mutableStateOf(HistoryState.historyList.value) }
        // Remembered in the Scaffold content, not in SearchBar, so the typed text and the filtered
        // snapshot keep their values while the search row is hidden and reappear when it is shown
        // again.
        val searchTxt = remember { mutableStateOf("") }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SearchBar leaves composition when search is closed, so its focus effect runs again
            // each time search is reopened.
            if (isShowSearch.value) {
                SearchBar(
                    value = searchTxt,
                    onSearch = remember {
                        { inputContent: String ->
                            if (inputContent.isBlank()) {
                                // A blank or whitespace-only query such as "   " restores the full
                                // history instead of searching for spaces.
                                itemsList.value = HistoryState.historyList.value
                            } else {
                                // The query is trimmed before searching, so " abc " and "abc" give
                                // the same result.
                                itemsList.value = HistoryState.search(inputContent.trim())
                            }
                        }
                    }
                )

                BackHandler(false, remember {
                    {
                        isShowSearch.value = false
                    }
                })

            }

            // The snapshot is used only while search is open; with search closed the live history
            // list is passed, so every entry shows whatever text is left in the field. The trimmed
            // query goes along as the keyword, and no path filter is given.
            ThisList(
                modifier = Modifier.weight(1f),
                if (isShowSearch.value) itemsList.value else HistoryState.historyList.value,
                searchTxt.value.trim(),
                null,
                onCloseHistoryPage,
            )
        }
    }
}

@Composable
fun SearchBar(
    value: MutableState<String>,
    onSearch: (String) -> Unit,
) {
    // 当前行
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        val focusRequester = remember { FocusRequester() }
        TextField(
            value = value.value,
            onValueChange = remember(value, onSearch) {
                { newValue: String ->
                    value.value = newValue
                    // Filtering runs on every keystroke with no debounce, so each character typed
                    // triggers a new HistoryState.search call.
                    onSearch(newValue)
                    RR.i("当前内容:" + newValue)
                }
            },
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester),
            leadingIcon = {
                Icon(
                    modifier = Modifier.size(20.dp),
                    painter = painterResource(R.drawable.magnify),
                    contentDescription = null
                )
            },
            trailingIcon = {
                if (value.value.isNotEmpty()) {
                    // The clear button exists only while there is text, so it never fires on an
                    // already empty field.
                    IconButton(
                        onClick = remember(value, onSearch) {
                            {
                                value.value = ""
                                // Passing "" takes the blank branch of the page's callback and
                                // resets the list to the full history.
                                onSearch("")
                            }
                        }
                    ) {
                        Icon(
                            modifier = Modifier.size(20.dp),
                            imageVector = Icons.Default.Close,
                            contentDescription = LangState.getString(R.string.del_txt),
                            tint = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
            },
            maxLines = 1
        )

        // Keyed on Unit, the effect runs once each time the search row enters composition and
        // moves focus into the field. The FocusRequester must already be attached by the modifier
        // above, which is why the effect is placed after the TextField.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
    }
}

@Composable
private fun ThisTopBar(
    onCloseHistoryPage: () -> Unit,
    isShowSearch: MutableState<Boolean>,
) {
    TopAppBar(
        title = {
            Text(text = LangState.getString(R.string.history))
        },
        navigationIcon = {
            IconButton(onClick = {
                onCloseHistoryPage()
            }) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = LangState.getString(R.string.return_back)
                )
            }
        },
        actions = {
            var showDialog = remember { mutableStateOf(false) }
            ConfirmCommon(
                showDialog,
                LangState.getString(R.string.delete_all),
                LangState.getString(R.string.del),
                onConfirm = {
                    ioLaunch {
                        // The delete runs in a coroutine started by ioLaunch, so the confirm click
                        // returns at once.
                        deleteAllHistory()
                    }
                })
            IconButton(onClick = remember(isShowSearch) {
                {
                    // The same icon both opens and closes the search row.
                    isShowSearch.value = !isShowSearch.value
                }
            }) {
                Icon(
                    modifier = Modifier.size(24.dp),
                    painter = painterResource(R.drawable.magnify),
                    contentDescription = LangState.getString(R.string.search)
                )
            }

            IconButton(onClick = remember {
                {
                    // ConfirmCommon reads this flag, so setting it is what makes the delete-all
                    // dialog appear.
                    showDialog.value = true
                }
            }) {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = LangState.getString(R.string.delete_all),
                    tint = MaterialTheme.colorScheme.error
                )
            }
        }
    )

}

@Composable
fun ThisList(
    modifier: Modifier,
    list: List<WebUrl>,
    keyword: String?,
    containPath: String?,
    onCloseHistoryPage: () -> Unit,
) {
    // Colours and modifiers are built once per list composition and shared by every row rather
    // than rebuilt per item.
    val cardColors = CardDefaults.cardColors()
    val ico = Modifier.size(24.dp)
    val selectBg = Modifier
        .fillMaxWidth()
        .background(cardColors.containerColor)

    LazyColumn(
        modifier = modifier,
    ) {
        // Row keys come from entry ids, so ids must be unique within the list, because LazyColumn
        // rejects duplicate keys at runtime. Stable keys also keep each row's state attached to
        // its entry when the list is filtered or changes.
        items(
            count = list.size,
            key = { index ->
                "HistoryUi_${list[index].id}"
            },
        ) { index: Int ->
            ThisListItemContent(
                list, index,
                selectBg,
                onCloseHistoryPage,
                ico,
                keyword,
                containPath
            )
        }
    }

}

// 显示更多操作的menu
@Composable
fun ThisMenu(isShow: MutableState<Boolean>, webUrl: WebUrl, showMore: Boolean) {
    // 更多操作栏
    val localActivity = LocalActivity.current
    // Visibility is driven entirely by isShow; tapping outside the menu clears it.
    DropdownMenu(isShow.value, onDismissRequest = remember(isShow) {
        {
            isShow.value = false
        }
    }) {
        DropdownMenuItem(
            text = { Text(text = LangState.getString(R.string.copy)) },
            onClick = remember(webUrl, isShow) {
                {
                    // 复制网址
                    SysKit.copyToClipboard(DownloadEngine.appContext, webUrl.url)
                    // Every item resets isShow after its action, so the menu closes whether or not
                    // the action did anything visible.
                    isShow.value = false
                }
            },
            leadingIcon = {
                Icon(
                    painter = painterResource(R.drawable.copy),
                    contentDescription = null
                )
            }
        )
        // Without showMore only the copy item is shown.
        if (showMore) {
            DropdownMenuItem(
                text = { Text(text = LangState.getString(R.string.history)) },
                onClick = remember(localActivity, webUrl, isShow) {
                    {
                        // With no current Activity the domain history is not opened, but the menu
                        // still closes.
                        if (localActivity != null) {
                            val domain = UrlKit.getDomainFromUrlWithOutHttp(webUrl.url)
                            // If no domain can be extracted, an empty string is passed instead of
                            // null.
                            HistoryState.showHistoryFor(localActivity, domain ?: "")
                        }
                        isShow.value = false
                    }
                },
                leadingIcon = {
                    Text(text = UrlKit.getDomainFromUrlWithOutHttp(webUrl.url) ?: "")
                }
            )
        }
    }
}
