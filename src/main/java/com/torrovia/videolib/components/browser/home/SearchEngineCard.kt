/*
 * Renders a home-page card listing the search engines from SearchState as a horizontal row of
 * names, and draws nothing when that list is empty. Tapping a name sends the engine's homeUrl to
 * the receiver's onGo. Long-pressing opens a dropdown of up to five entries from
 * SearchState.searchList. Picking an entry calls onGo with the engine's url followed by the
 * encoded entry. Each row item keeps its own menu-open flag and chosen engine in remembered state,
 * and hands them to SearchEngineMenu with a callback that closes the menu after navigating.
 */
package com.torrovia.videolib.components.browser.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.SearchState
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.core.webview.entity.SearchEngine
import com.torrovia.videolib.kit.UrlKit

/**
 * 搜索引擎卡片
 * 展示可用的搜索引擎列表
 *
 * @receiver WebView引擎实例
 * @param textColorState 文字颜色
 * @param themeStateCardColor 卡片背景色
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun WebViewEngine.SearchEngineCard(
    textColorState: State<Color>?,
    themeStateCardColor: Color
) {
    // Reading the state value here makes the card recompose, appearing or vanishing, whenever the
    // engine list changes.
    if (SearchState.searchEngineList.value.isNotEmpty()) {
        Column(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth()
                .background(themeStateCardColor, RoundedCornerShape(5.dp))
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // When no color state is passed, the text falls back to the ambient content color.
            Text(
                LangState.getString(R.string.search_engine),
                color = textColorState?.value ?: LocalContentColor.current,
                fontSize = 14.sp
            )
            Spacer(Modifier.height(8.dp))
            LazyRow(state = rememberLazyListState()) {
                val searchList = SearchState.searchEngineList.value
                // Items are keyed by engine name, so each engine's remembered menu state follows
                // it when the list changes; LazyRow requires these keys to be unique.
                items(searchList, key = { it.name }) { engine ->
                    val isShowMenu = remember { mutableStateOf(false) }
                    // Stays null until the first long press; the search callback skips navigation
                    // while it is null.
                    val currentSearchEngine = remember { mutableStateOf<SearchEngine?>(null) }
                    // The Box makes this engine's label the anchor for its DropdownMenu.
                    Box {
                        Text(
                            engine.name,
                            modifier = Modifier
                                .padding(end = 10.dp)
                                .combinedClickable(
                                    // 长按显示该引擎的搜索词菜单
                                    onLongClick = {
                                        isShowMenu.value = true
                                        currentSearchEngine.value = engine
                                    },
                                    // 点击打开该引擎的首页
                                    onClick = { onGo(engine.homeUrl) }
                                ),
                            color = textColorState?.value ?: LocalContentColor.current,
                            fontSize = 14.sp
                        )
                        // 选中搜索词后，使用当前搜索引擎执行搜索
                        SearchEngineMenu(isShowMenu, currentSearchEngine.value) { kw ->
                            val current = currentSearchEngine.value
                            if (current != null) {
                                // The keyword is passed through UrlKit.encodeUrl and appended to
                                // the engine's url prefix, so a prefix ending in "q=" with keyword
                                // "a b" yields that prefix followed by the encoded form of "a b".
                                onGo(current.url + UrlKit.encodeUrl(kw))
                            }
                            // The menu closes after any choice, even when no engine was set.
                            isShowMenu.value = false
                        }
                    }
                }
            }
        }
    }
}

/**
 * 搜索建议弹出菜单
 *
 * @param isShowMenu 是否显示
 * @param currentSearchEngine 当前选中的搜索引擎
 * @param onSearch 选中搜索词后的回调
 */
@Composable
private fun SearchEngineMenu(
    isShowMenu: MutableState<Boolean>,
    currentSearchEngine: SearchEngine?,
    onSearch: (String) -> Unit
) {
    // The menu is composed only while open with an engine set, so closing it discards its
    // remembered items and each reopening rebuilds them.
    if (isShowMenu.value && currentSearchEngine != null) {
        val items = remember { mutableStateOf(emptyList<String>()) }
        // Keyed on Unit, this runs once each time the menu enters composition and snapshots the
        // first five search entries. Until it runs, the list is empty, and later changes to
        // searchList are not picked up while the menu stays open.
        LaunchedEffect(Unit) {
            items.value = SearchState.searchList.value.take(5)
        }
        DropdownMenu(
            isShowMenu.value,
            onDismissRequest = { isShowMenu.value = false }
        ) {
            // With fewer than five entries the menu shows fewer rows, and with none it shows no
            // rows.
            items.value.forEach { kw ->
                DropdownMenuItem(
                    {
                        Text(
                            kw,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium
                        )
                    },
                    onClick = { onSearch(kw) },
                    leadingIcon = {
                        Text(currentSearchEngine.name, modifier = Modifier.widthIn())
                    }
                )
            }
        }
    }
}
