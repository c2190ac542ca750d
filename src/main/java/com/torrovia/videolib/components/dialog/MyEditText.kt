/*
 * Shows a modal text-edit dialog while isShow is true, editing a local copy so the caller's text
 * changes only on confirm. Confirm writes the copy back, hides the dialog, then passes the new
 * value to callBack; cancel or an outside dismiss only hides it, discarding the edits.
 */
package com.torrovia.videolib.components.dialog

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import kotlinx.coroutines.delay

@Composable
fun MyEditText(text: MutableState<String>, isShow:MutableState<Boolean>, title: String? = null, callBack: ((text: String) -> Unit)? = null) {
    if (isShow.value) {
        val focusRequester = remember { FocusRequester() }
        // The copy is seeded from text.value when the dialog enters composition; because remember
        // sits inside the if, hiding the dialog drops it, and reopening reseeds it from the
        // current text.
        val textCopy = remember { mutableStateOf(text.value) }
        // Confirm stays disabled while the copy is empty, so an empty string is never written to
        // text or handed to callBack.
        AlertDialog(
            onDismissRequest = { isShow.value = false },
            confirmButton = {
                Button(
                    onClick = {
                        text.value = textCopy.value
                        isShow.value = false
                        callBack?.invoke(textCopy.value)
                    },
                    enabled = textCopy.value.isNotEmpty()
                ) {
                    Text(LangState.getString(R.string.confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { isShow.value = false }) {
                    // Button labels come from LangState, so they follow its current language
                    // rather than the system resources directly.
                    Text(LangState.getString(R.string.cancel))
                }
            },
            title = {
                title?.let { Text(text = it, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
            },
            text = {

                // Focus the text field shortly after the dialog opens
                LaunchedEffect(Unit) {
                    // The 100 ms wait gives the dialog's text field time to be composed and attach
                    // focusRequester before focus is requested.
                    delay(100)
                    focusRequester.requestFocus()
                }

                TextField(
                    value = textCopy.value,
                    onValueChange = { textCopy.value = it },
                    modifier = Modifier.focusRequester(focusRequester),
                    trailingIcon = {
                        if (textCopy.value.isNotEmpty()) {
                            // Clearing empties only the copy; it also disables confirm until new
                            // text is typed.
                            IconButton(onClick = { textCopy.value = "" }) {
                                Icon(
                                    Icons.Default.Clear,
                                    contentDescription = null
                                )
                            }
                        }
                    }
                )
            }
        )
    }
}
