/*
 * Builds the search page from SearchState.inputText in a fixed order: the current address, the
 * clipboard text, keyword rows, then up to ten matching history pages. Tapping a page opens its
 * link in the engine and leaves search mode. The two data classes carry a keyword with its note
 * and a title with its link for the result rows.
 */
package com.torrovia.videolib.components.browser.searchmode

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import com.torrovia.videolib.core.webview.HistoryState
import com.torrovia.videolib.core.webview.SearchState
import com.torrovia.videolib.core.webview.WebViewEngine

/** A keyword with a note, one row of OneRow. */
data class ModuleNotes(val keyword: String, val notes: String)

/** A visited page offered as a result for the typed words. */
data class SearchWebUrlItem(val title: String, val link: String)

/**
 * The page under the top bar while searching: the current address, the clipboard text, the saved
 * keywords (those matching the input once something is typed) and the visited pages that match.
 */
@Composable
fun SearchModePage(engine: WebViewEngine, padding: PaddingValues) {
    val kw = SearchState.inputText
    /**
     * Read on each composition; an empty clipboard becomes an empty string.
     */
    val clipText = LocalClipboardManager.current.getText()?.text ?: ""
    val currentUrl = engine.currentFragment?.viewModel?.currentUrl
    /**
     * Keyed on currentUrl, so this local copy resets whenever the tab's address changes; null
     * becomes empty, which hides the address row.
     */
    val urlState = remember(currentUrl) { mutableStateOf(currentUrl ?: "") }
    /**
     * The checks here and on the next line differ. Input of only spaces is not empty, so
     * keyWordList is used, but it is blank, so no pages are searched.
     */
    val words = if (kw.isEmpty()) SearchState.searchList.value else SearchState.keyWordList.value
    /**
     * The search uses the trimmed input and keeps the first ten results.
     */
    val pages = if (kw.isBlank()) emptyList() else HistoryState.search(kw.trim()).take(10)

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(padding)
    ) {
        // The address row shows only away from the home page and only when there is an address.
        if (!engine.currentIsHome.value && urlState.value.isNotEmpty()) {
            item { CurrentUrlInfo(urlState) }
        }
        // The clipboard row needs Android 13 (TIRAMISU) or later and shows only before anything is
        // typed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && kw.isEmpty()) {
            item { engine.YourCopyData(clipText) }
        }
        // The "kw_" and "page_" prefixes keep the keys of the two groups from colliding; a keyword
        // repeated in words would repeat a key, which LazyColumn rejects.
        items(words, key = { "kw_$it" }) {
            Spacer(Modifier.height(4.dp))
            engine.KeyWordRow(it, kw)
        }
        // The callback ignores the title: it navigates to the link and then turns search mode off.
        items(pages, key = { "page_${it.id}" }) {
            SearchUrlResultItem(SearchWebUrlItem(it.title, it.url)) { _, link ->
                engine.onGo(link)
                engine.searchMode = false
            }
        }
    }
}
