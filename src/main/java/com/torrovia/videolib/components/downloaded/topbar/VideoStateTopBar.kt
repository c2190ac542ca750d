/*
 * Builds the top app bar for the downloaded-media screen and picks one of three layouts from state
 * held in FolderAction. Check mode comes first, then the subscription-folder view, then the normal
 * folder view. The normal bar shows the current folder's name and media count, a back arrow
 * everywhere except the root, a list/grid toggle that also saves the choice as a preference, and a
 * menu. The check-mode bar offers select-all, a way to leave check mode, a count of selected items
 * and a menu that acts on the current folder.
 */
package com.torrovia.videolib.components.downloaded.topbar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.vectorResource
import com.torrovia.video.R
import com.torrovia.videolib.components.downloaded.folder.FolderMediaCountRow
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videolib.pref.ViewMode

@Composable
fun VideoStateTopBar(
    additionalMenuItems: List<@Composable () -> Unit>,
    onBackClick: () -> Unit
) {
    // Check mode is tested first, so its selection controls replace the other bars even while a
    // subscription folder is shown.
    if (FolderAction.isCheckMode) {
        CheckedMode()
    } else if (FolderAction.isSubsFolders()) {
        SubsFolderMode(onBackClick)
    } else {
        NormalMode(additionalMenuItems, onBackClick)
    }
}

@Composable
private fun NormalMode(
    additionalMenuItems: List<@Composable () -> Unit>,
    onBackClick: () -> Unit
) {
    // The title, the count row and the back-arrow test all read this one folder state.
    val currentFolder: FolderState = FolderAction.currentFolderState

    TopAppBar(
        title = {
            Column {
                Text(text = currentFolder.folderName)
                FolderMediaCountRow(currentFolder)
            }
        },
        navigationIcon = {
            if (currentFolder != FolderAction.root) {
                // Shown only when the current folder differs from FolderAction.root, so the root
                // bar has no back arrow.
                IconButton(onClick = { onBackClick() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "")
                }
            }
        },
        actions = {
            // Toggle between list and grid layouts and persist the choice
            if (OptionsGet.downloadedViewMode == ViewMode.ListMode) {
                // The icon shows the layout a tap switches to, so list mode shows the grid icon. A
                // tap sets OptionsGet.downloadedViewMode and saves ViewMode.GridMode.intValue
                // under "downloaded_view_mode", and the two writes keep the live option and the
                // stored one in step.
                val painter = rememberVectorPainter(
                    ImageVector.vectorResource(R.drawable.grid_view)
                )
                IconButton(onClick = {
                    OptionsGet.downloadedViewMode = ViewMode.GridMode
                    OptionsPref.setInt(
                        "downloaded_view_mode", ViewMode.GridMode.intValue
                    )
                }) {
                    Icon(painter, "")
                }
            } else {
                // This mirrors the branch above: grid mode shows the list icon and saves
                // ViewMode.ListMode.intValue under the same key.
                val painter = rememberVectorPainter(
                    ImageVector.vectorResource(R.drawable.list_view)
                )
                IconButton(onClick = {
                    OptionsGet.downloadedViewMode = ViewMode.ListMode
                    OptionsPref.setInt(
                        "downloaded_view_mode", ViewMode.ListMode.intValue
                    )
                }) {
                    Icon(painter, "")
                }
            }
            val showMoreMenu = remember { mutableStateOf(false) }
            VideoStateTopBarMenu(showMoreMenu, additionalMenuItems)
            IconButton(onClick = { showMoreMenu.value = true }) {
                Icon(Icons.Default.Menu, "")
            }
        }
    )
}

@Composable
private fun SubsFolderMode(onBackClick: () -> Unit) {
    // The subscription view always shows the back arrow and has no actions.
    TopAppBar(
        title = {
            Text(
                text = LangState.getString(R.string.folder_subscription)
            )
        },
        navigationIcon = {
            IconButton(onClick = { onBackClick() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "")
            }
        },
        actions = {

        }
    )
}

@Composable
private fun CheckedMode() {
    val currentFolder: FolderState = FolderAction.currentFolderState

    // checkAllMode lives only in this composable, starts false and changes only through the
    // checkbox below.
    var checkAllMode by remember { mutableStateOf(false) }
    TopAppBar(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The local flag is updated first, then the same value goes to
                // FolderAction.setAllCheck for the current folder; for example, ticking the box
                // passes true.
                Checkbox(
                    checked = checkAllMode,
                    onCheckedChange = {
                        checkAllMode = it
                        FolderAction.setAllCheck(currentFolder, checkAllMode)
                    }
                )
                IconButton(onClick = { FolderAction.closeCheckedMode() }) {
                    Icon(Icons.Default.Close, "")
                }
                // The selected count comes from currentFolder.checkedCount and is formatted into
                // the has_selected string.
                Text(LangState.getString(R.string.has_selected, currentFolder.checkedCount.toString()))
            }
        },
        actions = {
            val showMoreMenu = remember { mutableStateOf(false) }
            VideoStateTopBarCheckedModeMenu(currentFolder, showMoreMenu)
            IconButton(onClick = { showMoreMenu.value = true }) {
                Icon(Icons.Default.Menu, "")
            }
        }
    )
}
