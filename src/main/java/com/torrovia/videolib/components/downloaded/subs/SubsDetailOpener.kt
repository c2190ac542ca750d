/*
 * A no-argument callback that starts SubsDetailActivity for one file, passing its absolute path
 * under the "file_path" extra.
 */
package com.torrovia.videolib.components.downloaded.subs

import android.app.Activity
import android.content.Intent
import com.torrovia.videolib.activity.SubsDetailActivity
import java.io.File

class SubsDetailOpener(private val activity: Activity?, private val file: File) : () -> Unit {
    override fun invoke() {
        // With a null activity the call does nothing instead of failing.
        activity?.let {
            val intent = Intent(it, SubsDetailActivity::class.java)
            intent.putExtra("file_path", file.absolutePath)
            it.startActivity(intent)
        }
    }

}
