/*
 * Shows an export menu entry whose tap sets a remembered flag that opens a location picker for the
 * given media type. The picked Uri goes to onExport before the enclosing menu closes.
 */
package com.torrovia.videolib.components.downloaded.menu_part

import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.ExportLocationChoice
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.components.downloaded.images.ImageMenuItem
import com.torrovia.videolib.core.LangState

@Composable
fun PartMenuExport(
    isShowMenu: MutableState<Boolean>,
    mediaTypeEnum: MediaTypeEnum,
    onExport: (Uri?) -> Unit
) {
    val showChoice = remember {
        mutableStateOf(false)
    }

    // Whatever Uri the picker reports, including null, goes to onExport unchanged, and the menu is
    // hidden only after onExport returns.
    ExportLocationChoice(
        isShow = showChoice,
        extraText = null,
        mediaType = mediaTypeEnum,
        onSelected = { indexFolder, uri ->
            onExport(uri)
            isShowMenu.value = false
        }
    )

    ImageMenuItem(
        text = LangState.getString(R.string.export_action),
        leadingIcon = ImageVector.vectorResource(
            R.drawable.export_video
        ),
        onClick = {
            showChoice.value = true
        }
    )
}
