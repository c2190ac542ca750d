/*
 * Draws a red badge with white text showing a folder's total unread count, inside a Box.
 */
package com.torrovia.videolib.components.player

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.torrovia.videolib.data.repository.FolderState

@Composable
fun BoxScope.FolderItemBadge(
    folderState: FolderState
) {
        // A count of zero or below draws nothing, so no empty badge appears.
        if(folderState.unReadCountTotal > 0){
            Badge(
                containerColor = Color.Red,
                contentColor = Color.White
            ) {  Text(folderState.unReadCountTotal.toString())   }
        }
    }
