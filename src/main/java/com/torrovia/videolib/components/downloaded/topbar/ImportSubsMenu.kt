/*
 * Shows a dropdown item that opens the system document picker for subtitle files while the
 * visibility flag is true. A picked file is copied on a background coroutine into a common_subs
 * folder under the app data directory, converted to UTF-8 and registered with SubsRepository. A
 * toast is then posted on the main thread.
 */
package com.torrovia.videolib.components.downloaded.topbar

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torrovia.video.MyApp
import com.torrovia.video.R
import com.torrovia.videolib.RR
import com.torrovia.videolib.components.exoplayer.importSubsMimeTypes
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.SubsRepository
import com.torrovia.videolib.kit.FileKit
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videolib.kit.withMain
import com.torrovia.videolib.media_kit.SubsKit
import java.io.FileOutputStream
import kotlin.io.copyTo
import kotlin.io.resolve
import kotlin.io.use

@Composable
internal fun ImportSubsMenu(
    isShow: MutableState<Boolean>
) {
    // The launcher is only registered while the flag is true, so clearing the flag removes both
    // the item and its picker callback.
    if (isShow.value) {

        val launcher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.OpenDocument(),
            onResult = { uri: Uri? ->
                if (uri != null) {
                    RR.i("用户选择了字幕:$uri")

                    ioLaunch {
                        // 复制字幕文件到公共字幕目录
                        val commonSubsDir = MyApp.applicationContext().dataDir.resolve("common_subs")
                        // Falls back to the name subtitle when no file name can be read from the
                        // uri.
                        val subsFileName = SubsKit.getFileName(uri) ?: "subtitle"
                        // A unique name keeps a new import from overwriting an existing subtitle
                        // with the same name.
                        val targetFile = FileKit.generateUniqueFile(commonSubsDir, subsFileName)

                        // 复制文件内容
                        MyApp.applicationContext().contentResolver
                            .openInputStream(uri)
                            ?.use { input ->
                                FileOutputStream(targetFile).use { output ->
                                    input.copyTo(output)
                                }
                            }

                        // 转换为UTF-8并添加到公共字幕
                        if (targetFile.exists()) {
                            // Checked with exists() because a null input stream skips the copy,
                            // and the target may never have been created.
                            SubsKit.convertToUtf8(targetFile)
                            SubsRepository.addSubs(targetFile)
                        }

                        withMain { SysKit.toast(LangState.getString(R.string.import_success)) }
                    }

                    // Runs at once, before the background copy finishes; cancelling the picker
                    // gives a null uri and leaves the item showing.
                    isShow.value = false
                }
            }
        )

        DropdownMenuItem(
            text = { Text(LangState.getString(R.string.import_subtitles)) },
            onClick = { launcher.launch(importSubsMimeTypes) },
            leadingIcon = { // 使用 leadingIcon 参数显示图标
                Icon(
                    imageVector = Icons.Default.Subtitles,
                    contentDescription = null
                )
            }
        )
    }
}
