/*
 * Lets the user type or paste a video page URL in a dialog, then runs a PickVideoTask for that URL
 * and shows its progress, result or failure in a second dialog. PickVideoInputAlert keeps the
 * confirmed URL and a start flag outside its visible branch. Once the input dialog is confirmed,
 * PickVideoExecBody is composed with that URL and uses the same flag as its own visibility.
 * PickVideoExecBody builds the task once and hosts it in PickVideoWebViewAndroid. It also drives
 * two 10-second timeouts and hands the task to disposeTask when it leaves composition.
 * FoundVideoItem renders a found item's name and best-quality details, and adds a play action once
 * a download id exists.
 */
package com.torrovia.videoui.pick_video

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.torrovia.video.R
import com.torrovia.videolib.color.colorSuccess
import com.torrovia.videolib.components.common.VideoItemCommon
import com.torrovia.videolib.components.downloadmodal.PlayListIcon
import com.torrovia.videolib.components.img.ThumbFoundVideo
import com.torrovia.videolib.components.playlist.PlayListItemMenuDownload
import com.torrovia.videolib.components.text.FileSizeUi
import com.torrovia.videolib.components.text.QualityUi
import com.torrovia.videolib.components.text.VideoTypeUI
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.data.repository.VideoRepository
import com.torrovia.videolib.kit.UrlKit
import com.torrovia.videolib.player.PlayerEngine
import com.torrovia.videoui.state.MainState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun PickVideoInputAlert(isShow: MutableState<Boolean>) {
    // These two states sit outside the isShow branch so the confirmed URL and the start flag
    // survive the input dialog closing; the exec body at the end of this function reads them after
    // isShow has turned false.
    val url = remember { mutableStateOf("") }
    val isStart = remember { mutableStateOf(false) }
    if (isShow.value) {
        // Remembered inside the branch, so the field text is dropped when the dialog closes and
        // starts empty, or from the clipboard, each time it reopens.
        val text = remember { mutableStateOf("") }
        val clipboard = LocalClipboardManager.current
        val scope = rememberCoroutineScope()

        //进来就自动获取剪切板内容
        LaunchedEffect(Unit) {
            // 获取 ClipEntry，可能为 null
            val entry = try {
                // The enclosing effect runs once each time the dialog enters composition; any
                // exception while reading the clipboard becomes null, so the block below simply
                // skips the auto-fill.
                clipboard.getClip()
            } catch (_: Exception) {
                null
            }

            try {
                // ClipEntry 内部包含 ClipData
                val clipData = entry?.clipData
                if (clipData != null && clipData.itemCount > 0) {
                    // Only the first clip item is read, and it replaces the field only when UrlKit
                    // accepts it as a URL, so unrelated clipboard text is not auto-filled.
                    val clipContent = clipData.getItemAt(0).text.toString()
                    if (UrlKit.isValidUrl(clipContent)) {
                        text.value = clipContent
                    }
                }
            } catch (_: Exception) {
                // 可做异常日志或用户提示
            }
        }

        // Confirm copies the field into url, closes this dialog and raises isStart, which makes
        // PickVideoExecBody appear; it is disabled while the field is empty. Dismissing only hides
        // the dialog without starting anything.
        AlertDialog(
            onDismissRequest = { isShow.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        url.value = text.value
                        isShow.value = false
                        isStart.value = true
                    },
                    enabled = text.value.isNotEmpty()
                ) {
                    Text(LangState.getString(R.string.download))
                }
            },
            title = {
                Text(LangState.getString(R.string.pick_video_by_url))
            },
            text = {
                Column {
                    // Local flag for the help dialog; tapping anywhere on the row below sets it,
                    // and ShowHowGetLink clears it on close.
                    val showHowGetLink = remember { mutableStateOf(false) }
                    ShowHowGetLink(showHowGetLink)
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable {
                            showHowGetLink.value = true
                        },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Info,
                            contentDescription = "question",
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(LangState.getString(R.string.how_to_get_video_url))
                    }
                    OutlinedTextField(
                        value = text.value,
                        label = {
                            Text(text = LangState.getString(R.string.input_please, "url"))
                        },
                        onValueChange = { text.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 3,
                        trailingIcon = {
                            // 粘贴按钮
                            IconButton(onClick = {
                                scope.launch {
                                    // Manual paste reads the clipboard the same way as the
                                    // auto-fill, but sets the field to the first item's text
                                    // without the URL check, so any text can be pasted.
                                    val entry = try {
                                        clipboard.getClip()
                                    } catch (_: Exception) {
                                        null
                                    }

                                    try {
                                        // ClipEntry 内部包含 ClipData
                                        val clipData = entry?.clipData
                                        if (clipData != null && clipData.itemCount > 0) {
                                            val clipContent = clipData.getItemAt(0).text.toString()
                                            text.value = clipContent
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                            }) {
                                Icon(
                                    painter = painterResource(id = R.drawable.outline_content_paste_24),
                                    contentDescription = "Paste",
                                    modifier = Modifier.size(24.dp),
                                )
                            }
                            // 清空按钮
                            if (text.value.isNotEmpty()) {
                                // The clear button is shown only while the field has text.
                                IconButton(onClick = { text.value = "" }) {
                                    Icon(
                                        imageVector = Icons.Default.Clear,
                                        contentDescription = "Clear",
                                        modifier = Modifier.size(24.dp),
                                    )
                                }
                            }
                        }
                    )
                }
            }
        )
    }
    // Composed outside the isShow check, so it keeps showing after the input dialog closes;
    // isStart is passed as its visibility flag, so closing it also resets the start state.
    if (isStart.value) PickVideoExecBody(url.value, isStart)
}

// 如何获取视频 url
@Composable
fun ShowHowGetLink(isShow: MutableState<Boolean>) {
    // Help dialog driven entirely by the caller's flag; both the button and a dismiss request
    // clear it.
    if (isShow.value) {
        AlertDialog(
            onDismissRequest = { isShow.value = false },
            confirmButton = {
                Button(
                    onClick = { isShow.value = false }
                ) {
                    Text(LangState.getString(R.string.unset))
                }
            },
            title = {
                Text(LangState.getString(R.string.how_to_get_video_url))
            },
            text = {
                Text(LangState.getString(R.string.how_to_get_video_url_desc))
            }
        )
    }
}

@Composable
fun PickVideoExecBody(url: String, isShow: MutableState<Boolean>) {
    if (isShow.value) {
        //任务
        val pickVideoTask = remember { PickVideoTask.build(url) }
        // The task is built once each time this branch enters composition, so recompositions reuse
        // it. A null result shows the task_exist title with the URL, and closing that dialog
        // resets isShow.
        if (pickVideoTask == null) {
            //创建失败
            AlertDialog(
                onDismissRequest = { isShow.value = false },
                confirmButton = {
                    Button(
                        onClick = { isShow.value = false }
                    ) {
                        Text(LangState.getString(R.string.unset))
                    }
                },
                title = {
                    Text(LangState.getString(R.string.task_exist))
                },
                text = {
                    Text(url)
                }
            )
        } else {
            //任务创建成功
            val videoItem = pickVideoTask.videoItem.collectAsState().value
            // Set after the first 10 seconds if the task has not ended, which reveals the browser
            // verification button.
            val isTimeOut = remember { mutableStateOf(false) }

            // Hosts the task in PickVideoWebViewAndroid for as long as this branch stays composed.
            PickVideoWebViewAndroid(pickVideoTask)

            //超过一段时间 显示验证按钮，再过一段时间仍未结束则判为失败
            LaunchedEffect(Unit) {
                // Timeline: at 10 s an unfinished task shows the verification button, and at 20 s
                // a still unfinished task is passed to onErr. The effect is cancelled if the
                // dialog leaves composition before then.
                delay(10_000)
                if (!pickVideoTask.isEnd()) isTimeOut.value = true
                //再过10秒
                delay(10_000)
                if (!pickVideoTask.isEnd()) pickVideoTask.onErr()
            }

            // 创建模态框，参数从实体中取
            val isShowItemMenuModal = remember { mutableStateOf(false) }
            val localActivity = LocalActivity.current
            // The menu modal is composed only once the task's videoItem flow holds a non-null
            // item; its play callback does nothing when LocalActivity is null.
            if (videoItem != null) {
                PlayListItemMenuDownload(
                    isShowItemMenuModal,
                    videoItem,
                    isShow,
                    toPlay = { videoState ->
                        if (localActivity != null) PlayerEngine.startPreViewPlay(
                            localActivity,
                            videoState
                        )
                    }
                )
            }

            //此时任务已启动
            AlertDialog(
                onDismissRequest = { isShow.value = false },
                confirmButton = {},
                dismissButton = {},
                title = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Title precedence: a found item wins over an error, and the in-progress
                        // text is shown only when neither applies.
                        if (videoItem != null) {
                            Text(LangState.getString(R.string.completed), modifier = Modifier.weight(1f))
                        } else if (pickVideoTask.isErr()) {
                            Text(LangState.getString(R.string.video_extraction_failed), modifier = Modifier.weight(1f))
                        } else {
                            Text(LangState.getString(R.string.extracting_video_url), modifier = Modifier.weight(1f))
                        }

                        // Back press and outside taps are disabled below. This leaves three ways
                        // to close the dialog: this icon, adding a download (which also calls
                        // MainState.bottomBarIndexSet(1)), or the verification button.
                        IconButton(
                            onClick = { isShow.value = false }
                        ) {
                            Icon(Icons.Default.Clear, "close")
                        }
                    }
                },
                text = {
                    if (videoItem != null) {
                        //找到视频
                        VideoItemCommon(
                            videoItem,
                            onAddedDownload = {
                                isShow.value = false
                                MainState.bottomBarIndexSet(1)
                            }
                        )
                    } else {
                        //未找到视频
                        Column {
                            // Without an item, an error replaces the spinner with a hint to verify
                            // in a browser.
                            if (pickVideoTask.isErr()) {
                                Text(
                                    text = LangState.getString(R.string.suggest_browser_verification),
                                    color = MaterialTheme.colorScheme.error
                                )
                            } else {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(36.dp)
                                )
                            }
                            // The verification button hands the task's URL to the shared web view
                            // engine, if one exists. Its flag is true only when the task's user
                            // agent equals the fixed string below. It then closes this dialog,
                            // which also disposes the task.
                            if (isTimeOut.value) {
                                //超过一段时间 显示验证按钮
                                TextButton(
                                    onClick = {
                                        DownloadEngine.webViewEngine?.onGo(
                                            pickVideoTask.url,
                                            pickVideoTask.userAgent == "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36"
                                        )
                                        isShow.value = false //关闭 pickVideo 对话框
                                    },
                                ) {
                                    Text(LangState.getString(R.string.open_browser_verification))
                                }
                            }

                        }
                    }
                },
                properties = DialogProperties(
                    dismissOnBackPress = false,
                    dismissOnClickOutside = false
                ),
            )
            // dispose 时解除任务
            DisposableEffect(Unit) {
                // Runs when this branch leaves composition, whether because isShow turned false or
                // because the caller stopped composing it, so a successfully built task reaches
                // disposeTask once its dialog goes away.
                onDispose {
                    disposeTask(pickVideoTask)
                }
            }
        }
    }
}

/**
 * Shows a found video as a thumbnail beside its name and the details of its highest-quality
 * variant, with a play button added once a download id is known.
 */
@Composable
fun FoundVideoItem(videoItem: VideoItem) {
    Column {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            ThumbFoundVideo(videoItem, false)
            Spacer(modifier = Modifier.width(4.dp))
            Column {
                Text(
                    text = videoItem.fileName.value,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 展示相关信息
                    VideoTypeUI(videoItem.getMaxQualityVideoItem().videoType)
                    Spacer(modifier = Modifier.width(4.dp))
                    // Quality and file size are each shown only when greater than zero; for
                    // example, an item with quality 0 and fileSize 0 shows just the type label.
                    if (videoItem.getMaxQualityVideoItem().quality > 0){
                        QualityUi(videoItem.getMaxQualityVideoItem().quality)
                        Spacer(modifier = Modifier.width(4.dp))
                    }
                    if (videoItem.getMaxQualityVideoItem().fileSize > 0){
                        FileSizeUi(videoItem.getMaxQualityVideoItem().fileSize)
                    }
                }
            }
        }

        // Collected with an initial null, so the done icon and play button stay hidden until the
        // flow emits an id.
        val playDownloadId = videoItem.playDownloadId.collectAsState(null).value

        val localActivity = LocalActivity.current

        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (playDownloadId != null) {
                Icon(
                    painterResource(R.drawable.download_done),
                    "download",
                    modifier = Modifier.size(24.dp),
                    tint = colorSuccess
                )

                TextButton(
                    onClick = {
                        if (localActivity != null) {
                            // The id is resolved to a video state at click time; if the repository
                            // returns null or no activity is available, the click does nothing.
                            val videoState = VideoRepository.getVideoState(playDownloadId)
                            if (videoState != null) PlayerEngine.startPreViewPlay(localActivity, videoState)
                        }
                    }
                ) {
                    Text(LangState.getString(R.string.play))
                }
            }
            // The weighted spacer pushes the playlist icon to the end of the row whether or not
            // the play controls are shown.
            Spacer(modifier = Modifier.weight(1f))

            PlayListIcon(videoItem)
        }
    }

}
