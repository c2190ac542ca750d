/*
 * Holds the browser's input text, the fixed list of search engines with the chosen one, and the
 * saved search words, all as Compose state. On first access the object loads the saved words from
 * a JSON array file. onSearch and deleteSearchKeyWord replace the list in memory at once through
 * save, which then rewrites the file on an IO coroutine. onValueChange stores the typed text and
 * refilters keyWordList, whose matches toHighlight colours for display. The saved list is newest
 * first, holds each word once and keeps at most 200 words.
 */
package com.torrovia.videolib.core.webview

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.webview.entity.SearchEngine
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import java.io.File

/**
 * The browser's input box, the search engines and the saved search words (dataDir/search_keyword.txt,
 * newest first).
 */
object SearchState {
    /**
     * onSearch cuts the list to this many words, dropping the oldest.
     */
    private const val MAX_KEYWORDS = 200

    var inputText by mutableStateOf("")

    private val engines = listOf(
        SearchEngine("Google", "https://www.google.com/search?q=", "https://www.google.com", R.drawable.logo_google),
        SearchEngine("Bing", "https://www.bing.com/search?q=", "https://www.bing.com", R.drawable.logo_bing),
        SearchEngine("DuckDuckGo", "https://duckduckgo.com/?q=", "https://duckduckgo.com", R.drawable.logo_duckduckgo),
        SearchEngine("Yahoo", "https://search.yahoo.com/search?p=", "https://search.yahoo.com", R.drawable.logo_yahoo),
        SearchEngine("Yandex", "https://yandex.com/search/?text=", "https://yandex.com", R.drawable.logo_yandex),
        SearchEngine("Ecosia", "https://www.ecosia.org/search?q=", "https://www.ecosia.org", R.drawable.logo_ecosia),
        SearchEngine("Qwant", "https://www.qwant.com/?q=", "https://www.qwant.com", R.drawable.logo_qwant),
        SearchEngine("Startpage", "https://www.startpage.com/do/search?q=", "https://www.startpage.com", R.drawable.logo_startpage_300),
        SearchEngine("Naver", "https://search.naver.com/search.naver?query=", "https://www.naver.com", R.drawable.logo_naver),
        SearchEngine("Baidu", "https://www.baidu.com/s?wd=", "https://www.baidu.com", R.drawable.logo_baidu),
        SearchEngine("Sogou", "https://www.sogou.com/web?query=", "https://www.sogou.com", R.drawable.logo_sougou),
        SearchEngine("360", "https://www.so.com/s?q=", "https://www.so.com", R.drawable.logo_360),
    )
    val searchEngineList: State<List<SearchEngine>> = mutableStateOf(engines)

    /**
     * Restores the engine chosen earlier by its saved name; a missing or unknown name falls back
     * to the first engine in the list.
     */
    private val currentEngineState = mutableStateOf(
        engines.firstOrNull { it.name == OptionsPref.getString("search_engine") } ?: engines.first()
    )
    var currentSearchEngine: SearchEngine
        get() = currentEngineState.value
        set(value) {
            currentEngineState.value = value
            // Only the name is stored, and it is matched against the list only when the object is
            // created.
            OptionsPref.setString("search_engine", value.name)
        }

    private val searchListState = mutableStateOf<List<String>>(emptyList())
    val searchList: State<List<String>> = searchListState

    /** The saved words that contain the text in the input box. */
    val keyWordList = mutableStateOf<List<String>>(emptyList())

    init {
        // Runs once, on first access to the object, so saved words are in memory before any search
        // or filter reads them.
        initData()
    }

    private fun file(): File = DownloadEngine.appContext.dataDir.resolve("search_keyword.txt")

    fun initData() {
        try {
            val f = file()
            if (f.exists()) {
                // The file must hold one JSON array of strings; a malformed file throws, is only
                // logged, and leaves the list empty.
                val arr = JSONArray(f.readText())
                searchListState.value = (0 until arr.length()).map { arr.getString(it) }
            }
        } catch (e: Exception) {
            RR.e("读取搜索记录失败:$e")
        }
    }

    private fun save(list: List<String>) {
        // The state changes first, so the UI sees the new list before the file is written.
        searchListState.value = list
        // The coroutine serialises searchList.value as it is when the coroutine runs, so the file
        // gets the newest list; the lock on SearchState keeps two writes from overlapping on the
        // file.
        ioLaunch { synchronized(SearchState) { file().writeText(JSONArray(searchList.value).toString()) } }
    }

    /** Saves a searched word at the top of the list, unless the settings say not to. */
    fun onSearch(kw: String) {
        // Example: with [a, b, c], searching b gives [b, a, c] and searching d gives [d, a, b, c].
        // Filtering out kw before prepending keeps each word once.
        if (OptionsGet.isSaveSearchHistory) save((listOf(kw) + searchList.value.filter { it != kw }).take(MAX_KEYWORDS))
    }

    fun deleteSearchKeyWord(kw: String) {
        save(searchList.value.filter { it != kw })
        // The open suggestions are filtered too, so the deleted word disappears without retyping.
        keyWordList.value = keyWordList.value.filter { it != kw }
    }

    fun searchKeyWord(kw: String) {
        // Matching ignores case and uses the trimmed text; blank input clears the suggestions
        // instead of listing every saved word.
        keyWordList.value = if (kw.isBlank()) emptyList() else searchList.value.filter { it.contains(kw.trim(), true) }
    }

    fun onValueChange(text: String, scope: CoroutineScope) {
        inputText = text
        // inputText is set at once so the field follows typing; only the filtering goes through
        // the caller's scope.
        scope.launch { searchKeyWord(text) }
    }

    /** The text with every occurrence of kw (any case) in the link colour. */
    fun toHighlight(kw: String, text: String): AnnotatedString = buildAnnotatedString {
        // An empty kw would make indexOf return start every time while start never advances, so
        // the loop would not end.
        if (kw.isEmpty()) {
            append(text)
            return@buildAnnotatedString
        }
        var start = 0
        while (start < text.length) {
            // Example: kw "ab", text "xAByab": i = 1 appends "x" then styled "AB" and start
            // becomes 3; i = 4 appends "y" then styled "ab" and start becomes 6. Matched text
            // keeps its own case.
            val i = text.indexOf(kw, start, ignoreCase = true)
            if (i < 0) break
            append(text.substring(start, i))
            withStyle(SpanStyle(color = Color(0xFF1E88E5))) { append(text.substring(i, i + kw.length)) }
            start = i + kw.length
        }
        // Adds the text after the last match, or the whole text when nothing matched.
        if (start < text.length) append(text.substring(start))
    }
}
