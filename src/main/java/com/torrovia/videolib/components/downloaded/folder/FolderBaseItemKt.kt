/*
 * Draws one folder entry of the downloaded-media list as a clickable card and hands every user
 * action to FolderAction. A tap goes to FolderAction.onClick with the folder, a verify callback
 * that forwards to FolderAction.onVerify together with the current activity, and the navigation
 * callback. A long click is passed to FolderAction.onLongClick. The shared flag
 * FolderAction.isCheckMode controls both composables here: when it is set, the row shows a
 * checkbox and the overflow button is left out. The row shows a folder icon with an unread badge
 * and an optional lock overlay, then the name and counts, then the overflow button.
 */
package com.torrovia.videolib.components.downloaded.folder

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.color.colorFolder
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.user_action.folder.FolderAction

@Composable
fun FolderBaseItem(folderState: FolderState,onNavToFolder:(FolderState) -> Unit) {
    // The activity is read here during composition because composition locals cannot be read
    // inside the click lambda, which only runs later.
    val activity = LocalActivity.current
    Card(
        modifier = Modifier.combinedClickable(
            onClick = {
                FolderAction.onClick(folderState,onVerify = {onVerify ->
                    FolderAction.onVerify(activity,onVerify)
                },onNavToFolder)
            },
            onLongClick = {
                FolderAction.onLongClick(folderState)
            }
        )
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            Spacer(Modifier.width(8.dp))
            // The checkbox shows folderState.isChecked, and each toggle is reported to
            // FolderAction.onChangeCheckMode with the new value.
            if (FolderAction.isCheckMode){
                Checkbox(
                    checked = folderState.isChecked,
                    onCheckedChange = {
                        FolderAction.onChangeCheckMode(folderState,it)
                    }
                )
            }
            Box(contentAlignment = Alignment.TopStart){
                // The badge appears only when the unread total is positive; a total of 3 shows
                // "3", and a total of 0 shows no badge.
                BadgedBox(badge = {
                    if (folderState.unReadCountTotal > 0) Badge(
                        containerColor = Color.Red,
                        contentColor = Color.White
                    ){
                        Text("${folderState.unReadCountTotal}")
                    }

                },modifier = Modifier.padding(4.dp))
                {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.folder_fill),
                        contentDescription = "",
                        modifier = Modifier
                            .size(48.dp),tint= colorFolder)
                    // The lock icon is drawn centred over the 48dp folder icon only while the
                    // isLock holder is true.
                    if (folderState.isLock.value) {
                        Icon(
                            imageVector = ImageVector.vectorResource(id = R.drawable.lock_close_24dp_ffffff),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(4.dp)
                                .size(20.dp)
                                .align(Alignment.Center),
                            tint= Color.Black
                        )

                    }

                }
            }
            // Weight 1f gives this column all the remaining width, which pushes the more button to
            // the row's end.
            Column(modifier = Modifier.weight(1f)) {
                // The name is followed directly by sunCount in parentheses, so "Movies" with a
                // sunCount of 4 reads "Movies(4)".
                Text(text = folderState.folderName + "(${folderState.sunCount})", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                FolderMediaCountRow(folderState)
            }
            FolderStateMoreButton(folderState)
        }
    }
}  
@Composable
fun FolderStateMoreButton(folderState: FolderState) {
    // Each row remembers its own menu-visibility flag and passes the holder itself to
    // FolderBaseItemMenu, so the menu reads the same state that the button sets.
    val isShowMenu = remember { mutableStateOf(false) }
    // The button and its menu are left out entirely while check mode is on.
    if (!FolderAction.isCheckMode)
        IconButton(onClick = {isShowMenu.value = true}){
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = ""
            )
            FolderBaseItemMenu(folderState, isShowMenu)
        }
}
