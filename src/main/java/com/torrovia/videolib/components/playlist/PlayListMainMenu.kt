/*
 * Builds the playlist screen's overflow menu with four actions: delete all, multi-select, refresh
 * all and refresh selected. The caller owns the menu's visibility through isShow, and every item
 * closes the menu before it acts. Delete all goes through a confirmation dialog whose visibility
 * is kept here. Both delete all and refresh all use the same domain scope, which is computed once
 * per composition. Both refresh actions call RefreshLinkWarn, and only refresh all also starts
 * UpdateVideoItem.
 */
package com.torrovia.videolib.components.playlist

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.action.UpdateVideoItem
import com.torrovia.videolib.components.downloaded.ConfirmCommon
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.playlist.PlayListState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.ViewMode
import compose.icons.FontAwesomeIcons
import compose.icons.fontawesomeicons.Solid
import compose.icons.fontawesomeicons.solid.Plus

@Composable
fun PlayListMainMenu(isShow:MutableState<Boolean>) {

    // Kept separately from isShow, so the dialog can still be open after the menu has closed
    // itself.
    val isShowDelDialog = remember { mutableStateOf(false) }

    // Outside list mode the actions only apply to the current domain; null means all domains
    val domain = if (OptionsGet.playlistViewMode!= ViewMode.ListMode){
        // If no current domain is set, this is null as well, so delete and refresh then cover all
        // domains, just as in list mode.
        PlayListState.currentDomain?.domain
    }else{
        null
    }

    // Drawn outside the isShow block below, because the delete item hides the menu in the same
    // click that opens this dialog.
    if (isShowDelDialog.value) {
        ConfirmCommon(
            isShowDelDialog,
            LangState.getString(R.string.delete_all),
            LangState.getString(R.string.confirm_del),
            onCancel = {
                isShowDelDialog.value = false
            }) {
            // Uses the domain captured in this composition. For example, outside list mode with
            // current domain X, confirming deletes only X's playlist entries.
            if (domain==null){
                PlayListState.delAll()
            }else{
                PlayListState.delPlayListOfDomain(domain)
            }
        }
    }

    // Read here because composition locals can't be read inside onClick lambdas. It can be null.
    val activity = LocalActivity.current
    if (isShow.value) {

        // onDismissRequest, such as a tap outside the menu, writes back to the caller's flag so
        // the menu is not composed again.
        DropdownMenu(expanded = isShow.value, onDismissRequest = { isShow.value = false }) {
            DropdownMenuItem(
                text = {
                    Text(text = LangState.getString(R.string.delete_all))
                },
                onClick = {
                    isShow.value = false
                    isShowDelDialog.value = true
                },
                leadingIcon = {
                    Icon(
                        FontAwesomeIcons.Solid.Plus,
                        contentDescription = LangState.getString(R.string.delete_all),
                        modifier = Modifier.size(20.dp)
                    )
                }
            )

            // Only turns on PlayListState's checked mode. Nothing else is reset here.
            DropdownMenuItem(
                text = {
                    Text(text = LangState.getString(R.string.multi_select))
                },
                onClick = {
                    isShow.value = false
                    PlayListState.isCheckedMode = true
                },
                leadingIcon = {
                    Icon(
                        FontAwesomeIcons.Solid.Plus,
                        contentDescription = LangState.getString(R.string.multi_select),
                        modifier = Modifier.size(20.dp)
                    )
                }
            )

            // Passes false to RefreshLinkWarn.show, while refresh selected passes true.
            DropdownMenuItem(
                text = {
                    Text(text = LangState.getString(R.string.refresh_all))
                },
                onClick = {
                    isShow.value = false
                    RefreshLinkWarn.show(false)
                    if (activity!=null){
                        // Runs only when an activity is available. Without one, the warning still
                        // appears but no update starts.
                        UpdateVideoItem.updateAll(activity, domain)
                    }
                },
                leadingIcon = {
                    Icon(
                        FontAwesomeIcons.Solid.Plus,
                        contentDescription = LangState.getString(R.string.refresh_all),
                        modifier = Modifier.size(20.dp)
                    )
                }
            )


            // Nothing is refreshed directly here. The only effect beyond closing the menu is
            // RefreshLinkWarn.show(true).
            DropdownMenuItem(
                text = {
                    Text(text = LangState.getString(R.string.refresh_selected))
                },
                onClick = {
                    isShow.value = false
                    RefreshLinkWarn.show(true)
                },
                leadingIcon = {
                    Icon(
                        FontAwesomeIcons.Solid.Plus,
                        contentDescription = LangState.getString(R.string.refresh_selected),
                        modifier = Modifier.size(20.dp)
                    )
                }
            )

        }


    }


}
