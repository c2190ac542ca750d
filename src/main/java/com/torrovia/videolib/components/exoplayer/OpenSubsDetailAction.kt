/*
 * Opens SubsDetailActivity for one subtitle file, sending its absolute path in the "file_path"
 * extra.
 */
package com.torrovia.videolib.components.exoplayer

import android.app.Activity
import android.content.Intent
import com.torrovia.videolib.activity.SubsDetailActivity
import java.io.File

/**
 * 打开详细页
 * @param activity
 * @param file
 */
//点击查看字幕 打开字幕详情页
internal class OpenSubsDetailAction(
    private val activity: Activity?,
    private val file: File,
) : () -> Unit {
    override fun invoke() {
        // With a null activity the call does nothing.
        activity?.let {
            val intent = Intent(it, SubsDetailActivity::class.java)
            intent.putExtra("file_path", file.absolutePath)
            it.startActivity(intent)
        }
    }
}
