/*
 * Offers a swap-title button and a radio dialog that rewrite a VideoItem's nameType and
 * aHrefTextIndex. Each time the dialog composes, the options are rebuilt from the item's web
 * title, h1 text and link texts. The selection holds a position in that list rather than a type.
 */
package com.torrovia.videolib.components.radar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.videoitem.VideoItem
import com.torrovia.videolib.core.videoitem.VideoItemNameType

/**
 * Lets the user pick which text names a found video: the page title, the page's h1, one of the
 * texts of the links pointing at it, or link text plus title. The button shows only when there is
 * something other than the page title to choose, or when [showAlways] is set. The choice is set on
 * videoItem, then passed to [onTitleSwapDone] (type, link text index).
 */
@Composable
fun RadarRadarSwapTitleIcon(
    videoItem: VideoItem,
    showAlways: Boolean,
    onTitleSwapDone: (VideoItemNameType, Int) -> Unit
) {
    val aHrefTexts = videoItem.aHrefTextList
    // Returning here also drops the remembered isShow, so the button and any open dialog disappear
    // together when no alternative text remains.
    if (!showAlways && aHrefTexts.isEmpty() && videoItem.htmlH1Text.isEmpty()) return

    // Placed before the dialog's early return so the flag survives while the dialog is closed.
    val isShow = remember { mutableStateOf(false) }
    IconButton(onClick = { isShow.value = true }, modifier = Modifier.size(24.dp)) {
        Icon(Icons.Filled.SwapHoriz, LangState.getString(R.string.title))
    }
    if (!isShow.value) return

    // The order is the web title, then the h1 if it is not empty, then two entries for each link
    // text. The second field is the link text index, which is 0 for the title and the h1. With an
    // h1 and two link texts, the list holds six options.
    val options = buildList {
        add(Triple(VideoItemNameType.WebTitle, 0, videoItem.webTitle))
        if (videoItem.htmlH1Text.isNotEmpty()) add(Triple(VideoItemNameType.HtmlH1Text, 0, videoItem.htmlH1Text))
        aHrefTexts.forEachIndexed { i, text ->
            add(Triple(VideoItemNameType.AHrefText, i, text))
            add(Triple(VideoItemNameType.AWithTitle, i, text + " " + videoItem.webTitle))
        }
    }
    val selected = remember {
        // Finds the current choice: the title and the h1 match by type alone, while link types
        // also need the same aHrefTextIndex. No match gives -1, which becomes 0, the web title;
        // this also happens when nameType is HtmlH1Text but the h1 is now empty. For example,
        // AWithTitle with index 1 in the six-option list above picks position 5.
        mutableIntStateOf(options.indexOfFirst {
            it.first == videoItem.nameType && (it.first == VideoItemNameType.WebTitle || it.first == VideoItemNameType.HtmlH1Text || it.second == videoItem.aHrefTextIndex)
        }.coerceAtLeast(0))
    }
    AlertDialog(
        onDismissRequest = { isShow.value = false },
        title = { Text(LangState.getString(R.string.title)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Rows are chosen by position, so confirm maps the position back through options
                // to a type and an index before writing them to videoItem.
                options.forEachIndexed { i, (_, _, text) ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { selected.intValue = i },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = selected.intValue == i, onClick = { selected.intValue = i })
                        Text(text, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                isShow.value = false
                val (type, index) = options[selected.intValue]
                videoItem.nameType = type
                videoItem.aHrefTextIndex = index
                onTitleSwapDone(type, index)
            }) { Text(LangState.getString(R.string.confirm)) }
        },
        dismissButton = {
            TextButton(onClick = { isShow.value = false }) {
                Text(LangState.getString(R.string.cancel))
            }
        }
    )
}
