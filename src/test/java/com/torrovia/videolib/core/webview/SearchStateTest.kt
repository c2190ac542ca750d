/*
 * Checks SearchState and UrlKit under Robolectric: telling a URL from search words, building a
 * search URL with the chosen engine, and the saved search words with their dedup, case-insensitive
 * filter, deletion, file persistence and highlight spans.
 */
package com.torrovia.videolib.core.webview

import com.torrovia.video.R
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.kit.UrlKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchStateTest {
    @Test fun urlOrSearchText() {
        assertTrue(UrlKit.isValidUrl("http://127.0.0.1:8080/a.html"))
        assertTrue(UrlKit.isValidUrl("example.com/page"))
        assertFalse(UrlKit.isValidUrl("cat videos"))
        assertEquals(12, SearchState.searchEngineList.value.size)
        SearchState.currentSearchEngine = SearchState.searchEngineList.value.first { it.name == "DuckDuckGo" }
        assertEquals(R.drawable.logo_duckduckgo, SearchState.currentSearchEngine.icon)
        // encodeUrl turns the space into +, and the result is appended to the engine's query
        // prefix.
        assertEquals("https://duckduckgo.com/?q=cat+videos",
            SearchState.currentSearchEngine.url + UrlKit.encodeUrl("cat videos"))
    }

    @Test fun searchWordsSavedFilteredDeleted() {
        SearchState.onSearch("cat videos")
        SearchState.onSearch("dog")
        // A repeated word appears only once in the list.
        SearchState.onSearch("cat videos")
        assertEquals(listOf("cat videos", "dog"), SearchState.searchList.value)
        // Filtering ignores case: CAT matches cat videos.
        SearchState.searchKeyWord("CAT")
        assertEquals(listOf("cat videos"), SearchState.keyWordList.value)
        SearchState.deleteSearchKeyWord("cat videos")
        assertEquals(listOf("dog"), SearchState.searchList.value)
        val file = DownloadEngine.appContext.dataDir.resolve("search_keyword.txt")
        // The file is not read until it holds the expected JSON array, polled up to 50 times at
        // 100 ms, about 5 seconds.
        for (i in 0 until 50) if (file.exists() && file.readText() == "[\"dog\"]") break else Thread.sleep(100)
        assertEquals("[\"dog\"]", file.readText())
        // Each character inside a span style is wrapped in brackets, showing that both b and B are
        // highlighted.
        assertEquals("a[b]c[B]", SearchState.toHighlight("b", "abcB").let { t ->
            t.text.mapIndexed { i, c -> if (t.spanStyles.any { i in it.start until it.end }) "[$c]" else "$c" }.joinToString("")
        })
    }
}
