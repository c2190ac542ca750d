/*
 * Draws a 48dp folder icon tinted with the folder colour inside the enclosing Box. When the folder
 * is locked, it also draws a black 20dp lock icon centred over the folder icon. The lock is drawn
 * second, so it is layered on top of the folder icon.
 */
package com.torrovia.videolib.components.player

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.color.colorFolder
import com.torrovia.videolib.data.repository.FolderState

@Composable
fun BoxScope.FolderItemBadgeContent(
    folderState: FolderState
) {
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.folder_fill),
            contentDescription = "",
            modifier = Modifier.size(48.dp),
            tint = colorFolder
        )

        // The lock check reads isLock.value on each composition, so whether the lock shows follows
        // that value each time this is drawn.
        if(folderState.isLock.value){
            // Padding is applied before size, so the 20dp lock glyph sits inside a 28dp slot;
            // align(Center) works here only because of the BoxScope receiver.
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.lock_close_24dp_ffffff),
                contentDescription = "",
                modifier = Modifier
                    .padding(4.dp)
                    .size(20.dp)
                    .align(Alignment.Center),
                tint = Color.Black
            )
        }
    }
