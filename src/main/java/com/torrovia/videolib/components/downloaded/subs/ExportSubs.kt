/*
 * Exports a subtitle file with SubtitleExporter, then, inside withMain, turns the Boolean outcome
 * into UI state: a true result raises showSuccess, and a false one shows a localized failure
 * toast.
 */
package com.torrovia.videolib.components.downloaded.subs

import android.app.Activity
import androidx.compose.runtime.MutableState
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.subs_export.SubtitleExporter
import java.io.File

suspend fun exportSubs(
    activity: Activity,
    file: File,
    isShow: MutableState<Boolean>,
    showSuccess: MutableState<Boolean>
) {
    val result = SubtitleExporter.exportToDownloads(activity, file)

    withMain {
        // Cleared on both outcomes, so the caller's dialog closes whether or not the export
        // worked.
        isShow.value = false
        if (result) {
            showSuccess.value = true
        } else {
            SysKit.toast(LangState.getString(R.string.export_fail))
        }
    }
}
