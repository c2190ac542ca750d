/*
 * Shows two dialogs driven by state held on the WebViewEngine: one for text read from a scanned QR
 * code and one for a generated QR bitmap. Each dialog is composed only while its state is set, and
 * each of its buttons clears that state, which hides the dialog on the next recomposition.
 * QrResult always calls QrCreateResult after its own check, so both dialogs can be shown at the
 * same time. Scanned text can be copied or passed to engine.onGo.
 */
package com.torrovia.videolib.components.browser

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.torrovia.video.R
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.UrlKit

@Composable
fun QrResult(engine: WebViewEngine) {
    // An empty string means there is no result, so setting the field back to "" is how each button
    // closes this dialog.
    if (engine.scanQrCodeResult.isNotEmpty()) {
        AlertDialog(
            // 点击外部不关闭对话框
            properties = DialogProperties(dismissOnClickOutside = false),
            title = {
                Text(LangState.getString(R.string.tip))
            },
            text = {
                Text(engine.scanQrCodeResult)
            },
            onDismissRequest = remember(engine) {
                {
                    // Outside taps are disabled by the properties above, so this runs for other
                    // dismiss requests such as Back, and it discards the result.
                    engine.scanQrCodeResult = ""
                }
            },
            dismissButton = {
                TextButton(
                    onClick = remember(engine) {
                        {
                            SysKit.copyToClipboard(
                                DownloadEngine.appContext,
                                engine.scanQrCodeResult
                            )
                            // Cleared only after copying, because the copy call reads the current
                            // value.
                            engine.scanQrCodeResult = ""
                        }
                    }
                ) {
                    Text(LangState.getString(R.string.copy))
                }
            },
            confirmButton = {
                Button(
                    onClick = remember(engine) {
                        {
                            // onGo must get the text before it is cleared; in the reverse order it
                            // would receive "". Search mode is then switched off.
                            engine.onGo(engine.scanQrCodeResult)
                            engine.scanQrCodeResult = ""
                            engine.searchMode = false
                        }
                    }
                ) {
                    // Only the label changes: a valid URL reads as visit, anything else as search,
                    // while onGo gets the same text either way.
                    val str = if (UrlKit.isValidUrl(engine.scanQrCodeResult)) {
                        LangState.getString(R.string.visit)
                    } else {
                        LangState.getString(R.string.search)
                    }
                    Text(str)
                }
            },
        )
    }

    // Called whether or not the scan dialog is showing, so the generated code dialog has its own
    // visibility check.
    QrCreateResult(engine)
}


@Composable
private fun QrCreateResult(engine: WebViewEngine) {
    if (engine.qrCodeBitMap.value != null) {
        // The image side is 70% of the smaller screen dimension in dp, so a 360 by 800 screen
        // gives 252dp.
        AlertDialog(
            text = {
                val width: Int = LocalConfiguration.current.screenWidthDp
                val Height: Int = LocalConfiguration.current.screenHeightDp
                val minValue = width.coerceAtMost(Height)
                val qrSize = (minValue * 0.7f).toInt()
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(engine.qrCodeBitMapText)
                    Image(
                        bitmap = engine.qrCodeBitMap.value!!.asImageBitmap(),
                        contentDescription = "qr code",
                        modifier = Modifier.size(qrSize.dp),
                    )
                }
            },
            onDismissRequest = remember(engine) {
                {
                    // Any dismiss request, including an outside tap, drops the bitmap.
                    engine.qrCodeBitMap.value = null
                }
            },
            dismissButton = {
                TextButton(
                    onClick = remember(engine) {
                        {
                            engine.qrCodeBitMap.value = null
                        }
                    }
                ) {
                    Text(LangState.getString(R.string.cancel))
                }
            },
            confirmButton = {
                val context = LocalContext.current
                Button(
                    onClick = remember(context,engine) {
                        {
                            // Shares before clearing, since the non-null assertion would throw
                            // once the value is null.
                            SysKit.shareBitmap(context, engine.qrCodeBitMap.value!!)
                            engine.qrCodeBitMap.value = null
                        }
                    }
                ) {
                    Text(LangState.getString(R.string.share))
                }
            },
        )
    }
}
