/*
 * Renders one trailing icon button for a text input, and what it does depends on the shared text
 * state. While the text holds anything, the button clears it. While the text is empty, the button
 * pastes the first clipboard item into it, reading the clipboard inside the given coroutine scope
 * so the text updates after the click returns.
 */
package com.torrovia.videoui.pick_video

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.torrovia.videoui.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PickVideoInputAlertAction(
    private val scope: CoroutineScope,
    private val clipboard: ClipboardManager,
    private val text: MutableState<String>
) {
    @Composable
    operator fun invoke(){
        // The state is read during composition, so the button swaps as soon as the text changes.
        if(text.value.isNotEmpty()){
            IconButton({
                text.value = ""
            }){//清空输入
                Icon(Icons.Default.Close, stringResource(R.string.TODO))
            }
        }else{
            IconButton({
                scope.launch {
                    try {
                        // A missing clip, or a clip with no items, leaves the text unchanged.
                        clipboard.getClip()?.let{ clipEntry ->
                            clipEntry.clipData.takeIf { it.itemCount > 0 }?.let { clipData ->
                                val item = clipData.getItemAt(0)
                                text.value = item.text.toString()
                            }
                        }
                    } catch (e:Exception){ }
                }
            }){//从clipboard粘贴
                Icon(painterResource(id = R.drawable.ic_baseline_content_paste_24), stringResource(R.string.todo))
            }
        }
    }
}
