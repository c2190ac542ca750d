/*
 * Builds the dropdown of actions for one downloaded audio item, shown only while the caller's flag
 * is true. Every menu part gets that same flag. Each action part reports its result through a
 * callback that hands the item, plus any chosen value, to AudioMenuAction. The link parts take the
 * item's download and source URLs. Opening in another app is offered only when the item has a
 * location URI.
 */
package com.torrovia.videolib.components.downloaded.audio

import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.torrovia.videolib.components.downloaded.filter.MediaTypeEnum
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuDel
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuExport
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuLink
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuMove
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuOpenOtherApp
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuRename
import com.torrovia.videolib.components.downloaded.menu_part.PartMenuWebUrl
import com.torrovia.videolib.core.DownloadEngine
import com.torrovia.videolib.data.repository.AudioState
import com.torrovia.videolib.data.user_action.audio.AudioMenuAction
import com.torrovia.videolib.kit.SysKit

@Composable
fun AudioStateItemMenu(
    isShow: MutableState<Boolean>,
    audioState: AudioState
) {
    // When the flag is false, the menu is left out of composition entirely, so inside this branch
    // expanded is always true.
    if (isShow.value) {
        DropdownMenu(
            //是否展开true，false不是修饰符，所以依然传值
            expanded = isShow.value,
            onDismissRequest = { isShow.value = false },
        ) {
            PartMenuDel(
                isShow,
                onClick = { AudioMenuAction.onDel(audioState) }
            )

            // The rename part gets the item's name state, and the new name it reports comes back
            // as it.
            PartMenuRename(isShow, audioState.nameState, onRename = {
                AudioMenuAction.onReName(audioState, it)

            })

            // The item's current folder id is the last argument. The callback receives the chosen
            // folder state.
            PartMenuMove(
                isShow,
                onMoveToFolder = { folderState ->

                    AudioMenuAction.onMoveToFolder(audioState, folderState)

                },

                audioState.folderId
            )

            // MediaTypeEnum.Audio tells the export part which kind of media it is exporting. Its
            // result is forwarded with the item.
            PartMenuExport(
                isShow,
                MediaTypeEnum.Audio, onExport = {
                    AudioMenuAction.onExport(audioState, it)
                }
            )

            //复制原地址
            PartMenuLink(audioState.downloadEntity.url, isShow)

            //访问原始链接
            PartMenuWebUrl(audioState.fromUrl, isShow)


            //在资源管理器中打开
            if (audioState.locationUri != null) {
                // The URI is read again inside the open callback and passed, with the engine's app
                // context, to the audio-specific SysKit opener.
                PartMenuOpenOtherApp(
                    audioState.locationUri!!,
                    isShow, onOpen = {

                        SysKit.openFileInDirectoryAudio(
                            DownloadEngine.appContext,
                            audioState.locationUri!!
                        )

                    })
            }




        }
    }

}
