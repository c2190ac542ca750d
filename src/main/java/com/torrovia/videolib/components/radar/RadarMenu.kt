/*
 * Renders the action dropdown for one radar scan item. It is visible only while the caller's
 * isShow flag is true and the item's status is not STOPPING. Which entries appear depends on
 * radarStatus, isRadarRunning, links and allLinkList, collected as Compose state, so the menu
 * recomposes as the scan progresses. Most actions call into the RadarItem and then close the menu
 * by clearing isShow. Multi-download and max-task settings instead raise a remembered flag that
 * drives a dialog composed inside the menu. Batch download and add-to-playlist require
 * BillingState.isPremium; otherwise they set showBillingAlert.
 */
package com.torrovia.videolib.components.radar

import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource
import compose.icons.FontAwesomeIcons
import compose.icons.fontawesomeicons.Solid
import compose.icons.fontawesomeicons.solid.Backspace
import compose.icons.fontawesomeicons.solid.FileDownload
import compose.icons.fontawesomeicons.solid.LowVision
import compose.icons.fontawesomeicons.solid.Plus
import compose.icons.fontawesomeicons.solid.Stop
import compose.icons.fontawesomeicons.solid.TrashAlt
import com.torrovia.video.R
import com.torrovia.video.activity.RadarIgnoreActivity
import com.torrovia.video.billing.BillingState
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.webview.hidewebview.RadarItem
import com.torrovia.videolib.core.webview.hidewebview.RadarState.RadarStatus
import com.torrovia.videolib.kit.SysKit

/**
 * isShow belongs to the caller: this menu reads it and sets it to false, but never sets it to
 * true.
 */
@Composable
fun RadarMenu(isShow: MutableState<Boolean>,
                          links: List<Link>,  radarItem: RadarItem, onReStart: (item: RadarItem) -> Unit
) {
    val radarStatus = radarItem.radarStatus
    val status = radarStatus.collectAsState()
    val isStopping = status.value==RadarStatus.STOPPING
    // While STOPPING, the whole menu leaves composition but isShow keeps its value. If isShow is
    // still true once the status changes, the menu shows again.
    if (isShow.value && !isStopping) {
        DropdownMenu(
            expanded = isShow.value,
            onDismissRequest = { isShow.value = false },
        ) {

            // Restarting goes through the caller's onReStart rather than the item itself, and the
            // menu closes before the callback runs.
            DropdownMenuItem(
                onClick = {
                    isShow.value = false
                    onReStart(radarItem)
                },
                leadingIcon = { Icon(painterResource(R.drawable.radar), null) },
                text = { Text("重新扫描") },
            )

            // isRadarRunning starts at false until its first value arrives. Until then the stop
            // entry stays hidden, and the clear/download group may show if links exist.
            val radarStatusState = radarItem.radarStatus.collectAsState()
            val isRadarRunning = radarItem.isRadarRunning.collectAsState(false)

            //3 继续扫描 或 停止扫描
            when (radarStatusState.value) {
                RadarStatus.STOP -> {
                    // Continue is offered only when the caller passed links. A STOP status with an
                    // empty list shows no entry here.
                    if (links.isNotEmpty()) {
                        DropdownMenuItem(
                            onClick = {
                                radarItem.continueStart()
                                isShow.value = false
                            },
                            leadingIcon = { Icon(painterResource(R.drawable.radar), null) },
                            text = { Text("继续扫描") },
                        )
                    }
                }
                RadarStatus.GET_LINKS, RadarStatus.GET_VIDEO_ITEM-> {
                    // Both conditions are needed for stop-all: status GET_LINKS or GET_VIDEO_ITEM,
                    // and isRadarRunning true.
                    if(isRadarRunning.value){
                        DropdownMenuItem(
                            onClick = {
                                radarItem.stopAll()
                                isShow.value = false
                            },
                            leadingIcon = { Icon(FontAwesomeIcons.Solid.Stop, null) },
                            text = { Text("停止全部") },
                        )
                    }
                }
                else ->{}
            }

            //4 清空所有数据
            if (!isRadarRunning.value && radarItem.allLinkList.collectAsState().value.isNotEmpty()) {
                // This group needs a stopped radar and a non-empty allLinkList. For example, 3
                // links with running false shows clear, download and playlist; the same 3 links
                // while running shows none of them.
                DropdownMenuItem(
                    onClick = {
                        radarItem.stopAndClearData()
                        isShow.value = false
                    },
                    leadingIcon = { Icon(FontAwesomeIcons.Solid.TrashAlt, null) },
                    text = { Text("清除所有扫描结果") },
                )


                //批量下载
                val allDownload = remember { mutableStateOf(false) }
                // allDownload is remembered inside this conditional block. It resets to false
                // whenever the block leaves composition, such as after clearing data.
                RadarMultiDownload(allDownload, radarItem)

                DropdownMenuItem(
                    text = { Text(LangState.getString(R.string.multi_download)) },
                    onClick = {
                        if(BillingState.isPremium.value){
                            // The menu is left open here: clearing isShow would remove
                            // RadarMultiDownload and its flag from composition.
                            allDownload.value = true
                        }else{
                            BillingState.showBillingAlert = true
                        }

                    },
                    leadingIcon = { Icon(FontAwesomeIcons.Solid.FileDownload, null) },
                    trailingIcon = { PremiumLogo(BillingState.isPremium.value) }
                )


                DropdownMenuItem(
                    text = { Text(LangState.getString(R.string.add_to_playlist)) },
                    onClick = {
                        if (BillingState.isPremium.value){
                            // The list is re-read at click time. If it emptied meanwhile, the
                            // click does nothing and the menu stays open.
                            if(radarItem.allLinkList.value.isNotEmpty()){
                                radarItem.addAllToPlayList()
                                SysKit.toast(LangState.getString(R.string.added_to_playlist))
                                isShow.value = false
                            }

                        }else{
                            BillingState.showBillingAlert = true
                        }
                    },
                    leadingIcon = { Icon(FontAwesomeIcons.Solid.Plus, null) },
                    trailingIcon = { PremiumLogo(BillingState.isPremium.value) }
                )

            }


            //最大嗅探任务数
            val showMaxTaskSetting = remember { mutableStateOf(false) }

            // The menu stays open while the setting is shown, because showMaxTaskSetting is
            // remembered inside it. The trailing lambda is what clears isShow.
            RadarMaxTaskSetting(showMaxTaskSetting){ isShow.value = false }
            DropdownMenuItem(
                onClick = {
                   showMaxTaskSetting.value = true
                },
                leadingIcon = { Icon(FontAwesomeIcons.Solid.LowVision, null) },
                text = { Text("设置最大嗅探任务数") },
            )


            //屏蔽规则
            val activity = LocalActivity.current
            // LocalActivity can be null. In that case this click does nothing, and it never closes
            // the menu.
            DropdownMenuItem(
                onClick = {
                    activity?.apply {
                        startActivity(Intent(activity, RadarIgnoreActivity::class.java))
                    }

                },
                leadingIcon = { Icon(FontAwesomeIcons.Solid.Backspace, null) },
                text = { Text("屏蔽规则") },
            )

        }
    }
}
