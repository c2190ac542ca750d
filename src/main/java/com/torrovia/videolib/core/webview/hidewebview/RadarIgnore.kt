/*
 * Keeps ignore rules for links in memory, loaded from a text file when the object is first used
 * and rewritten after each add or remove. Each line is one rule of space-separated keywords.
 */
package com.torrovia.videolib.core.webview.hidewebview

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.torrovia.video.MyApp
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.ioLaunch
import java.io.File
import kotlin.io.readLines
import kotlin.io.resolve
import kotlin.io.writeText

object RadarIgnore {

    const val IGNORE_FILE_NAME = "ignore.txt"
    /**
     * 命中任何一个即满足
     */
    var ignoreKeyWords = mutableStateListOf<RadarIgnoreRole>()


    /**
     * Rules are checked in list order, and the first one whose keywords all occur in the url wins;
     * rule {a, mp4} hits x/a/1.mp4 but not x/b/1.mp4.
     */
    fun isHit(link: Link): Boolean {
        for (ignore in ignoreKeyWords) {
            val b = ignore.keyWords.all {
                //内容中的文字 同时存在
                link.url.contains(it)
            }
            if (b) {
                link.ignoreRole = ignore
                return true
            }
        }
        return false
    }


    /**
     * RadarIgnoreRole keeps identity equality, so only that exact instance is removed, and the
     * file is rewritten only on success.
     */
    fun removeIgnoreKeyWords(role: RadarIgnoreRole) {
        if (ignoreKeyWords.remove(role)) reStoreIgnoreKeyWords()
    }

    fun reStoreIgnoreKeyWords() {
        // Blank keywords are dropped, and a rule with none left writes no line.
        var str = ""
        ignoreKeyWords.forEach { ignore ->
            var line = ""
            ignore.keyWords.forEach {
                if (it.isNotBlank()) line += "$it "
            }
            if (line.isNotBlank()) str += line.trim() + "\n"
        }
        // str is fully built first, so the write gets the list as it was at this call.
        ioLaunch {
            ignoreConfigFile.writeText(str)
        }
    }

    fun addIgnoreKeyWords(keyWords: Set<String>) {
        if (keyWords.isEmpty()) return
        // Set equality ignores order, so {a, b} and {b, a} count as duplicates.
        if (ignoreKeyWords.any { it.keyWords == keyWords }) return
        ignoreKeyWords.add(RadarIgnoreRole(keyWords))
        reStoreIgnoreKeyWords()
    }


    private val ignoreConfigFile: File
        get() {
            // The folder is checked and created on every access.
            val file = MyApp.applicationContext().dataDir.resolve("downloader_config")
            FileKit.mkdirsIfNotExist(file)
            return file.resolve(IGNORE_FILE_NAME)
        }


    init {
        if (ignoreConfigFile.exists()) {
            val lines = ignoreConfigFile.readLines()
            lines.forEach { str ->
                val set = mutableSetOf<String>()
                // Repeated spaces yield empty pieces, which the blank check drops.
                str.split(" ").forEach {
                    if (it.isNotBlank()) set.add(it)
                }
                if (set.isNotEmpty()) {
                    ignoreKeyWords.add(RadarIgnoreRole(set))
                }
            }
        }
    }
}
