/*
 * Keeps the browser history in memory as a mirror of the Room web-URL table, exposing Compose
 * state for a full list and a one-entry-per-domain list plus a map from domain to entries. Adding
 * and deleting write through the DAO and then call initData, which reloads every row, rebuilds the
 * domain map and publishes both lists on the main thread. delAll instead clears the map and both
 * lists directly without reloading.
 */
package com.torrovia.videolib.core.webview

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.torrovia.video.activity.ComposeActivity
import com.torrovia.videolib.RR
import com.torrovia.videolib.data.room.LibDatabase
import com.torrovia.videolib.data.room.WebUrl
import com.torrovia.videolib.data.room.WebUrlDao
import com.torrovia.videolib.kit.UrlKit
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videoui.main.Page
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object HistoryState {
    /**
     * Full history in the order the DAO returns it; reassigned as a whole by initData and delAll.
     */
    var historyList: MutableState<List<WebUrl>> = mutableStateOf( emptyList() )
    /**
     * First entry per domain, derived from historyList by trim.
     */
    var historyListTrim: MutableState<List<WebUrl>> = mutableStateOf( emptyList() )
    /**
     * Keyed by domain without scheme; values are copy-on-write lists so they can be iterated while
     * initData appends.
     */
    var domainMapList = ConcurrentHashMap<String, MutableList<WebUrl>>() 
    
    var currentDomain by mutableStateOf("") // 当前显示的域名
    
    // 显示某个域名的历史记录
    fun showHistoryFor(activity: Activity, domain: String) {
        RR.i("显示历史记录:" + domain)
        currentDomain = domain
        ComposeActivity.toPage(activity, Page.HistoryForDomain, domain)
    }
    
    // 添加记录
    suspend fun addHistory(webUrl: WebUrl) {
        if (!OptionsGet.isSaveBrowserHistory) {
            return
        }
        val dao = historyDao()
        dao.insert(webUrl)
        // The size check reads the list from the previous load, before this insert is reflected.
        // With 1001 entries, index 500's id is taken and every row with a smaller id is deleted.
        if (historyList.value.size > 1000) { // 超过1000条，删除一半
            val deleteId = historyList.value[historyList.value.size / 2].id
            dao.deleteLessThan(deleteId)
            initData() 
            IconCache.clearIcons()
        } else {
            initData()
        }
    }
    
    // 获取某个域名的列表
    fun getListFor(domain: String?): List<WebUrl>? {
        RR.i("获取域名:" + domain)
        if (domain == null) {
            return null
        }
        return domainMapList.get(domain)
    }
    
    // 获取去过排除首页的列表
    fun getListExcludeHome(domain: String?, count: Int, excludeUrl: String): List<WebUrl>? {
        val list = getListFor(domain)
        if (list != null) {
            val first = list.firstOrNull()
            // The home URL comes from the first entry's domain with scheme, so both "domain" and
            // "domain/" are skipped along with excludeUrl.
            val domainFull = UrlKit.getDomainFromUrlWithHttp(first?.url ?: "") ?: ""
            val homeUrl = "$domainFull/"
            val result = mutableListOf<WebUrl>()
            for (item in list) {
                if (item.url == domainFull || item.url == homeUrl || item.url == excludeUrl) {
                    continue
                }
                result.add(item)
                // The size check runs after adding, so a count of zero or less still returns one
                // item when any entry survives the filter.
                if (result.size >= count) {
                    break
                }
            }
            return result // 过滤掉首页地址
        }
        return null
    }
    
    // 初始化列表
    suspend fun initData() {
        val list = historyDao().getAll()
        // Rebuilt from scratch on each load, so deleted domains disappear from the map.
        domainMapList.clear()
        for (item in list) {
            val domain = UrlKit.getDomainFromUrlWithOutHttp(item.url)
            if (domain != null) {
                var new = domainMapList[domain]
                if (new == null) {
                    new = CopyOnWriteArrayList<WebUrl>()
                    // putIfAbsent keeps a list inserted concurrently for the same domain instead
                    // of replacing it.
                    val old = domainMapList.putIfAbsent(domain, new)
                    if (old != null) {
                        new = old
                    }
                }
                new.add(item)
            }
            // The bookmark flag is recomputed for every row, including rows whose domain cannot be
            // parsed.
            item.addedBookmark = BookmarkState.isAdded(item.url)
        }
        RR.i("初始化历史记录:" + domainMapList.size)
        // historyList is Compose state, so it is assigned on the main thread.
        withMain {
            historyList.value = list
        }
        // Must run after historyList is set, because trim reads historyList.value.
        trim()
    }
    
    // 刷新某条书签状态
    suspend fun refreshBookmarkStatus(url: String, added: Boolean) {
        val domain = UrlKit.getDomainFromUrlWithOutHttp(url) ?: return
        val list = domainMapList[domain] ?: return
        // Only the first entry with an exactly equal URL in that domain's list is updated.
        val item = list.firstOrNull { it.url == url } ?: return
        withMain {
            item.addedBookmark = added
        }
    }
    
    // Trim 同一网站的历史记录
    private suspend fun trim() {
        val keySet = mutableSetOf<String>()
        val list = mutableListOf<WebUrl>()
        synchronized(historyList) {
            // Iteration order decides which entry represents each domain: the first one seen wins.
            for (item in historyList.value) {
                val domain = UrlKit.getDomainFromUrlWithOutHttp(item.url)
                if (domain != null && !keySet.contains(domain)) {
                    list.add(item)
                    keySet.add(domain)
                }
            }
        }
        withMain {
            historyListTrim.value = list.toList()
        }
    }
    
    // 全文搜索
    fun search(kw: String): List<WebUrl> {
        val result = mutableListOf<WebUrl>()
        for (item in historyList.value) {
            // Matching ignores case; an empty keyword matches every entry.
            if (item.title.contains(kw, true) || item.url.contains(kw, true)) {
                result.add(item)
            }
        }
        return result
    }
    
    // 按id 删除
    suspend fun delHistory(webUrl: WebUrl) {
        val dao = historyDao()
        dao.deleteById(webUrl.id)
        initData()
    }
    
    // 删除历史记录-全部
    suspend fun delAll() {
        val dao = historyDao()
        dao.deleteAll()
        domainMapList.clear()
        withMain {
            historyList.value = emptyList()
            historyListTrim.value = emptyList()
        }
    }
    
    // 获取webUrl Dao
    private fun historyDao(): WebUrlDao {
        return LibDatabase.getDatabase().webUrlDao()
    }
    
    // 按域名删除
    suspend fun delDomain(domain: String) {
        IconCache.delDomain(domain)
        val idList = mutableListOf<Int>()
        // Collects ids of all entries whose parsed domain equals the argument exactly.
        synchronized(historyList.value) {
            for (item in historyList.value) {
                val d = UrlKit.getDomainFromUrlWithOutHttp(item.url)
                if (d != null && d == domain) {
                    idList.add(item.id)
                }
            }
        }
        // With no matches, no database call or reload happens.
        if (idList.isEmpty()) {
            return
        }
        historyDao().deleteByIds(idList)
        initData()
    }
}
