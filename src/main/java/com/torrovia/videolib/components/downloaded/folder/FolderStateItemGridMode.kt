package com.torrovia.videolib.components.downloaded.folder

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.color.colorFolder
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.user_action.folder.FolderAction

@Composable
fun FolderStateItemGridMode(
    folderState: FolderState,
    onNavToFolder: (folderState: FolderState) -> Unit,
) {
    // Read during composition so the tap handler can pass the activity to FolderAction.onVerify.
    val activity = LocalActivity.current

    // aspectRatio(1f) makes each grid cell square, with its height equal to its width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .pointerInput(Unit) {
                detectTapGestures(
                    onLongPress = {
                        FolderAction.onLongClick(folderState= folderState)
                    },
                    onTap = {
                        FolderAction.onClick(folderState= folderState,
                            onVerify = { callBack ->
                                FolderAction.onVerify(activity) { callBack()}
                            },
                            onNavToFolder = onNavToFolder
                        )
                    }
                )
            },
    ) {
        Column {
            // weight(1f) gives this Box all of the Column's height, so the icon and the overlays
            // share one square area.
            Box(
                modifier = Modifier.weight(1f)
            ) {
                //文件夹图标
                BadgedBox(
                    badge = {
                        //未读数有值则显示角标
                        if (folderState.unReadCountTotal > 0) {
                            Badge(
                                containerColor = Color.Red,
                                contentColor = Color.White
                            ) {
                                // The full count is shown, with no upper cap.
                                Text(text = folderState.unReadCountTotal.toString())
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize(1f)
                        .padding(2.dp)
                        .align(Alignment.Center)
                ) {
                    // In check mode a checked folder is drawn at half opacity to mark the
                    // selection.
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.folder_fill2),
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxSize(1f)
                            .align(Alignment.Center)
                            .alpha(if (FolderAction.isCheckMode && folderState.isChecked) 0.5f else 1f)
                        ,
                        tint = colorFolder
                    )
                    // The lock icon and the checkbox both sit at TopStart, so the lock is hidden
                    // in check mode and the two never overlap.
                    if (folderState.isLock.value && !FolderAction.isCheckMode) {
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.lock_close_24dp_ffffff),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(top = 20.dp, start = 8.dp)
                                .size(20.dp)
                                .align(Alignment.TopStart)
                            ,
                            tint = Color.Black
                        )
                    }
                }
                if (FolderAction.isCheckMode) {
                    Checkbox(
                        checked = folderState.isChecked,
                        onCheckedChange = { checked ->
                            FolderAction.onChangeCheckMode(folderState, checked)
                        },
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .align(Alignment.TopStart)
                    )
                }
                //Item底部信息
                Column(
                    modifier = Modifier
                        .padding(bottom = 12.dp)
                        .align(Alignment.BottomCenter)
                ) {
                    // The ambient content color is passed on so the media counts follow the
                    // surrounding theme.
                    val color = LocalContentColor.current
                    FolderMediaCountColumn(folderState= folderState,color= color)
                    Row (
                        verticalAlignment = Alignment.CenterVertically
                    ){
                        // weight(1f) with a single ellipsized line keeps long names from pushing
                        // the more button out of the row.
                        Text(
                            text = "${folderState.folderName}(${folderState.sunCount})",
                            modifier = Modifier
                                .minimumInteractiveComponentSize()
                                .padding(horizontal = 8.dp)
                                .weight(1f),
                            color = Color.Black,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            softWrap = false,
                            maxLines = 1
                        )
                        FolderStateMoreButton(folderState)
                    }
                }
            }
        }
    }
}
