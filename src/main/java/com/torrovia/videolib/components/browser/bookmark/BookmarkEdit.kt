/*
 * Shows a dialog for editing a bookmark's title and URL while isShowEditAlert is true. The two
 * text fields write into remembered state seeded from the bookmark. Confirm closes the dialog,
 * adds a scheme to the URL if needed and checks it, then copies both values onto the same Bookmark
 * object and passes it to BookmarkState.update inside ioLaunch. Cancel and outside dismissal only
 * clear the flag, leaving the bookmark untouched.
 */
package com.torrovia.videolib.components.browser.bookmark

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.torrovia.videolib.R
import com.torrovia.videolib.core.webview.BookmarkState
import com.torrovia.videolib.data.room.Bookmark
import com.torrovia.videolib.kit.UrlKit
import com.torrovia.videolib.kit.ioLaunch

@Composable
fun BookmarkEdit(
    isShowEditAlert: MutableState<Boolean>,
    bookmark: Bookmark
) {
    // The remembered edit states sit inside this branch, so they leave composition when the flag
    // turns false. Each reopening therefore seeds them again from the bookmark's current title and
    // url.
    if (isShowEditAlert.value) {
        val titleEdit = remember { mutableStateOf(bookmark.title) }
        val urlEdit = remember { mutableStateOf(bookmark.url) }
        AlertDialog(
            onDismissRequest = {
                isShowEditAlert.value = false
            },
            confirmButton = {
                Button(onClick = {
                    isShowEditAlert.value = false
                    val url = if (!urlEdit.value.startsWith("http")) {
                        "https://" + urlEdit.value
                    } else {
                        urlEdit.value
                    }
                    if (UrlKit.isValidUrl(url = url)) {
                        // The dialog is already closed at this point, so an invalid URL or a title
                        // that is empty after trimming just drops the edit. A saved title is the
                        // trimmed text.
                        if (titleEdit.value.trim().isNotEmpty()) {
                            bookmark.title = titleEdit.value.trim()
                            bookmark.url = url.trim()
                            ioLaunch {
                                BookmarkState.update(bookmark)
                            }
                        }
                    }

                }) { Text(text = stringResource(R.string.alert_dialog_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = {
                    isShowEditAlert.value = false
                }) { Text(text = stringResource(R.string.alert_dialog_cancel)) }
            },
            text = {
                Column {
                    OutlinedTextField(
                        value = titleEdit.value,
                        onValueChange = {
                            titleEdit.value = it
                        },
                        label = { Text(text = "Title") }
                    )
                    OutlinedTextField(
                        value = urlEdit.value,
                        onValueChange = {
                            urlEdit.value = it
                        },
                        label = { Text(text = "URL") }
                    )
                }

            }
        )
    }

}
