/*
 * Draws the black header row above the player's video list. It shows a back button only when the
 * current folder is not the root, then the folder name in bold filling the remaining width, then a
 * close button. Both buttons act only by assigning properties on the PlayerViewModel: back
 * replaces currentFolder and close clears showVideoList.
 */
package com.torrovia.videolib.components.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.videolib.data.repository.FolderRepository
import com.torrovia.videolib.player.PlayerViewModel

/**
 * The root check compares by identity (!==), so only the exact FolderRepository.root instance
 * hides the back button; a different object with the same contents would still show it.
 */
@Composable
fun PlayerVideoListHeader(
    viewModel: PlayerViewModel
) {
    /**
     * Padding comes before background in the Row modifier, so the black fill stops 8dp short of
     * each side edge.
     */
        //sticky header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .background(Color.Black),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            //如果当前播放列表打开的方式是存在于文件夹中，则显示返回所在文件夹的按钮
            if(viewModel.currentFolder !== FolderRepository.root){
                // Back moves up one level by fetching the parent's state through
                // currentFolder.parentId. Because this button is hidden at the root, the root's
                // parentId is never looked up from here.
                IconButton(
                    onClick = { viewModel.currentFolder = FolderRepository.getFolderState(viewModel.currentFolder.parentId)},
                    content = {  Icon(imageVector = Icons.Default.ArrowBack, "返回，逃",tint = Color.White)   }
                )
            }
            //中间显示文件夹名称
            Text(
                text = viewModel.currentFolder.folderName,
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            // Close only sets showVideoList to false and leaves currentFolder unchanged.
            IconButton(
                onClick = {
                    viewModel.showVideoList = false
                },
                content = { Icon(imageVector = Icons.Default.Close, "收起列表",tint = Color.White) }
            )
        }
    }
