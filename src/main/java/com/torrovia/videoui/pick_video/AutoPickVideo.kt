/*
 * Offers to download a link the user has copied, checking the clipboard each time the app comes
 * back to the foreground. A lifecycle listener flips a flag on every resume, which restarts the
 * check. The check stores accepted clipboard text in url and raises isShow. The dialog then lets
 * the user pass that url to the web view engine and switch to the first bottom bar tab, or dismiss
 * it.
 */
package com.torrovia.videoui.pick_video

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.torrovia.cal.LifeCalc
import com.torrovia.videolib.RR
import com.torrovia.videolib.color.colorLink
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.auto_pick.AutoPickState
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videoui.state.MainState

@Composable
fun AutoPickVideo(){
    val context = LocalContext.current

    /*监测复制内容*/
    var trigger by remember { mutableStateOf(false) }
    // Dialog visibility; cleared by confirm, dismiss or tapping outside.
    var isShow by remember { mutableStateOf(false) }
    var url  by remember { mutableStateOf("") }
    // Keyed on Unit, so the listener is registered once when AutoPickVideo enters composition.
    DisposableEffect(Unit) {
        val listener = object : LifeCalc.AppLifeListener{
            override fun onResume() {
                // Toggling instead of setting true gives the effect key a new value on every
                // resume (false, true, false...), so each resume restarts the check.
                trigger = !trigger
            }
            override fun onPause() {
            }
        }
        LifeCalc.addListener(listener)

        // Unregisters the listener when the composable leaves, so later resumes no longer touch
        // this state.
        onDispose {
            LifeCalc.removeListener(listener)
        }
    }



    /*逻辑区*/
    LaunchedEffect(trigger) {
        // Also runs once on first composition with trigger false, before any resume.
        RR.i("检测！！！:${LifeCalc.isResume}")
         //1、如果程序在后台，忽视
        if(LifeCalc.isResume.not()) return@LaunchedEffect

        //2、判断内容
        val clipboard = SysKit.readClipboardText(context) ?: return@LaunchedEffect
        // AutoPickState decides which text qualifies; rejected text leaves url and isShow
        // unchanged.
        if(AutoPickState.isShowAutoPick(clipboard).not()) return@LaunchedEffect

        //3、开启弹窗
        url = clipboard
        isShow = true
    }



    /*UI渲染*/
    if (isShow && url.startsWith("http")) {
        // Shown only when url starts with "http", even if AutoPickState accepted the clipboard
        // text.
        AlertDialog(
            onDismissRequest = { isShow = false },
            confirmButton = {
                Button(onClick = {
                    DownloadEngine.webViewEngine?.onGo(url)
                    isShow = false
                    MainState.bottomBarIndexSet(0)
                }) { Text("马上下载") }
            },
            dismissButton = { TextButton(onClick = { isShow = false }) { Text("算了") } },
            title = { Text("您是不是要解析以下链接：") },
            text = {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState())
                ) {
                    // With softWrap off, a long url stays on one line and is cut with an ellipsis.
                    Text(
                        url,
                        color = colorLink,
                        fontSize = 12.sp,
                        maxLines = 2,
                        softWrap = false,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        )
    }
}
