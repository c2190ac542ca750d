/*
 * Mirrors the stored bookmarks in memory twice: a Compose state list for the UI and a map keyed by
 * url for lookups. Each change writes through the DAO first, then initData reloads both mirrors,
 * so the map and list only reflect a change after that reload. The map is filled on the calling
 * coroutine, while the list is set on the main thread.
 */
package com.torrovia.videolib.core.webview

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.torrovia.videolib.RR
import com.torrovia.videolib.data.room.Bookmark
import com.torrovia.videolib.data.room.BookmarkDao
import com.torrovia.videolib.data.room.LibDatabase
import com.torrovia.videolib.kit.withMain

import kotlinx.coroutines.delay

object BookmarkState {

    /**
     * Fetched from LibDatabase again on every access.
     */
    private val dao: BookmarkDao
        get() {
            return LibDatabase.getDatabase().bookmarkDao()
        }

    var bookMarkList: MutableState<List<Bookmark>> = mutableStateOf(listOf())
    /**
     * When two rows share a url, the later one in getAll wins.
     */
    var bookmarkMap = mutableMapOf<String, Bookmark>()

    suspend fun initData() {
        val list = dao.getAll()
        bookmarkMap.clear()
        list.forEach {
            bookmarkMap[it.url] = it
        }
        withMain {
            bookMarkList.value = list
        }
    }

    fun isAdded(url: String): Boolean {
        return bookmarkMap.containsKey(url)
    }


    suspend fun addBookmark(bookmark: Bookmark) {
        dao.insert(bookmark)
        initData()
        HistoryState.refreshBookmarkStatus(bookmark.url, true)
    }

    suspend fun delBookmark(bookmark: Bookmark) {
        dao.delete(bookmark.id)
        initData()
        HistoryState.refreshBookmarkStatus(bookmark.url, false)
    }

    //查询书签
    fun findBookmark(url: String): Bookmark? {
        return bookmarkMap[url]
    }

    /**
     * Clears the mirrors directly instead of reloading, since the table is now empty.
     */
    suspend fun delAll() {
        dao.deleteAll()
        bookmarkMap.clear()
        withMain { bookMarkList.value = listOf() }
    }

    suspend fun update(bookmark: Bookmark) {
        dao.update(bookmark)
        initData() // the map is keyed by url: an edited url is found under its new key
        withMain { // 刷新一下ui
            // Appending the placeholder and removing it 300 ms later changes the list value twice.
            bookMarkList.value = bookMarkList.value + flagBookMark
            RR.e("bookMarkList1：${bookMarkList.value.size}")
        }
        delay(300)
        withMain {
            // Minus drops only the first element equal to the placeholder.
            bookMarkList.value = bookMarkList.value - flagBookMark
            RR.e("bookMarkList2：${bookMarkList.value.size}")
        }
    }

    private val flagBookMark = Bookmark(-1, "", "")
}
