/*
 * Keeps the shared subtitle files in the common_subs folder as a StateFlow list. initSubs rebuilds
 * the list from disk, oldest first by modification time. addSubs and deleteSubs edit the list in
 * memory, and copyToCommonSubs copies a file into the folder and then adds the copy.
 */
package com.torrovia.videolib.data.repository

import com.torrovia.video.MyApp
import com.torrovia.videolib.RR
import com.torrovia.videolib.kit.FileKit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.io.File

/**
 * 公共字幕，保存在 dataDir/common_subs
 */
object SubsRepository {
    private val _subsList = MutableStateFlow<List<File>>(emptyList())
    val subsList: StateFlow<List<File>> = _subsList

    private fun getSubsDir(): File {
        return MyApp.applicationContext().dataDir.resolve("common_subs")
    }

    fun initSubs() {
        // When the folder is missing, listFiles returns null and the list is empty.
        val files = getSubsDir().listFiles()?.filter { it.isFile }?.sortedBy { it.lastModified() } ?: emptyList()
        _subsList.value = files
        RR.i("公共字幕数量:${files.size}")
    }

    fun addSubs(file: File) {
        _subsList.update {
            // update may run the lambda again after a concurrent change; the contains check keeps
            // a file from being listed twice.
            if (it.contains(file)) it else it + file
        }
    }

    fun deleteSubs(file: File) {
        // The entry leaves the list even when the file was already gone or could not be deleted.
        if (file.exists()) file.delete()
        _subsList.update { it - file }
    }

    //把视频自己的字幕复制一份到公共字幕
    fun copyToCommonSubs(file: File) {
        val dir = getSubsDir()
        FileKit.mkdirsIfNotExist(dir)
        val target = FileKit.generateUniqueFile(dir, file.name)
        file.copyTo(target, true)
        addSubs(target)
    }
}
