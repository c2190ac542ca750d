/*
 * Lays out the home screen as a lazy list of cards, plus a toolbar panel whose buttons open theme
 * and card-setting dialogs. HomePageBody reads flags from SettingsState, BillingState and
 * OptionsPref to choose which cards appear. It hands each card builder the shared animated colour,
 * a card background colour and the WebViewEngine. Option keeps two remembered booleans that open
 * ModeSetting and CardSetting, and each dialog draws only while its flag is true. ModeSetting
 * writes theme code 0, 1 or 2 through SettingsState.darkLightModeSet, and Option reads
 * SettingsState.darkLightMode back to pick its toolbar icon.
 */
package com.torrovia.videoui.main

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.video.billing.BillingState
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.core.webview.WebViewEngine
import com.torrovia.videolib.pref.OptionsPref
import com.torrovia.videoui.state.SettingsState
import com.torrovia.wall.WallState
import com.torrovia.wall.ui.WallSettingButtons
import dev.shreyaspatil.capturable.capturable
import dev.shreyaspatil.capturable.controller.CaptureController

// 首页内容
@Composable
fun HomePageBody(
    paddingValues: PaddingValues,
    webViewEngine: WebViewEngine,
    captureController: CaptureController,
    colorAni: State<Color>,
    tinted: Boolean,
    alpha: Float,
    ) {
    // The current activity is captured here and passed to the bookmark and history cards.
    val context = LocalActivity.current
    // Padding is applied before capturable, so captureController snapshots only the padded content
    // area and leaves out the insets from paddingValues.
    Box(modifier = Modifier
        .padding(paddingValues) // 内边距
        .capturable(captureController) // 截图捕获
    ) {

        //cardBgColor - 配色卡片底色

        val cardBgColor =
            if (tinted) {
                // 表面色-半透明
                CardDefaults.cardColors().containerColor.copy(alpha = alpha)
            } else {
                // 表面色
                CardDefaults.cardColors().containerColor
            }

        // 免责声明提示
        val isShowDisclaimer = remember {
            // Defaults to true, so the disclaimer shows until the stored flag is set false; the
            // same MutableState goes to DisclaimerItem, and the list drops that item whenever the
            // value turns false.
            mutableStateOf<Boolean>(OptionsPref.getBoolean("is_show_disclaimer_on_home", true))
        }

        // 免费版特性调整告知
        val isShowRemoveFeatureTips = remember {
            // Installs whose firstInstallTime is below the fixed threshold keep the stored flag,
            // default true; any later install gets the flag written false and never sees the
            // notice. For example, 1765934609999 reads the pref, while 1765934610000 takes the
            // else branch.
            mutableStateOf(
                if (SettingsState.firstInstallTime < 1765934610000){
                    OptionsPref.getBoolean("is_show_remove_feature_notify", true)
                }
                else {
                    // Persisting false keeps the stored pref in line with the hidden notice on
                    // later launches.
                    OptionsPref.setBoolean("is_show_remove_feature_notify", false)
                    false
                }
            )
        }

        // Item order is fixed: pending billing notice, feature introduction, disclaimer, removal
        // notice, colour bar, then search, bookmarks and history; each condition is checked when
        // this block composes.
        LazyColumn {
            // The billing notice is listed first and only while BillingState.pending is true.
            if(BillingState.pending){
                item { pendingBillingNotice() }
            }
            // 默认介绍
            item {
                // Each card builder is constructed with its inputs and then invoked with the
                // LazyItemScope receiver of this item.
                FeatureNoticeItem(
                    colorAni,
                    cardBgColor,
                    webViewEngine
                ).invoke(this)
            }
            // 免责提示
            if (isShowDisclaimer.value)
                // Passing the MutableState itself, not its value, lets the item and this list
                // share one visibility flag.
                item { DisclaimerItem(isShowDisclaimer, colorAni, cardBgColor).invoke(this) }

            // 取消功能提示
            if (isShowRemoveFeatureTips.value)
                // Works the same way as the disclaimer, using its own flag from the install-time
                // check above.
                item { RemoveFeatureItem(isShowRemoveFeatureTips, colorAni, cardBgColor).invoke(this) }

            // 配色
            item {
                // The colour bar card takes no WebViewEngine, only the two colours.
                BillHomeBarItem(
                    cardBgColor,
                    colorAni
                ).invoke(this)
            }


            // The search, bookmark and history cards are each gated by their own SettingsState
            // visibility flag and can be hidden independently.
            if (SettingsState.isShowSearchEngine)
            // 快速搜索
                item { SearchEngineItem( webViewEngine, colorAni, cardBgColor).invoke(this) }

            if (SettingsState.isShowBookmark)
            // 收藏夹
                item { BookMarkItem( webViewEngine, colorAni, cardBgColor, context ).invoke(this) }

            if (SettingsState.isShowHistory)
            // 历史记录
                item { HistoryItem( webViewEngine, colorAni, cardBgColor, context ).invoke(this) }
        }
    }
}

/**
 * Draws a rounded panel filled with color, holding a button row at its right edge.
 */
@Composable
fun Option(colorAni: State<Color>, color: Color, webViewEngine: WebViewEngine) {

    Box(modifier = Modifier
        .fillMaxWidth()
        .padding(12.dp)
        .fillMaxWidth()
        .background(color, RoundedCornerShape(5.dp))
        .padding(8.dp)

    ) {

        // 状态、弹窗

        //卡片设置
        val isCardSetting = remember { mutableStateOf(false) }

        //模式设置
        val isModeSetting = remember{ mutableStateOf(false)}

        // 资源

        val settingBtn = rememberVectorPainter(
            ImageVector.vectorResource(R.drawable.tune,
        ))

        // 设置弹窗
        CardSetting(isCardSetting)
        // Both dialogs are composed on every pass but draw nothing until their flag becomes true.
        ModeSetting(isModeSetting)

        // Wallpaper buttons appear unless WallState.isDisableWallPaper is set, and their callback
        // forwards its argument to webViewEngine.onGo.
        Row (
            modifier = Modifier.align(Alignment.CenterEnd),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ){
            // 壁纸按钮
            if (!WallState.isDisableWallPaper) WallSettingButtons(colorAni){ webViewEngine.onGo(it)}

            // 模式切换
            IconButton(onClick = { isModeSetting.value = true }) {
                // The icon follows the mode code: 1 gives light, 2 gives dark, and any other
                // value, such as 0, gives the auto icon.
                val modePainter = rememberVectorPainter(
                    ImageVector.vectorResource(
                        when(SettingsState.darkLightMode){
                            1->R.drawable.light_mode // 日间
                            2->R.drawable.dark_mode // 夜间
                            else-> R.drawable.auto_mode // 跟随系统
                        }
                    )
                )

                // The tint reads colorAni.value, so the icon recolours as the shared animation
                // runs; the label comes from LangState for localisation.
                Icon(modePainter, LangState.getString(R.string.set_theme), Modifier.size(24.dp), colorAni.value)
            }

            // 卡片设置
            IconButton(onClick = {
                isCardSetting.value = true
            }) {
                // Tapping here sets isCardSetting, which makes CardSetting show its dialog.
                Icon(settingBtn, LangState.getString(R.string.card_settings), Modifier.size(24.dp), colorAni.value)
            }

        }

    }

}





//模式设置

@Composable
fun ModeSetting(isShow : MutableState<Boolean>) {

    // The confirm button only closes the dialog; the mode changes only when one of the three rows
    // or radio buttons is tapped.
    if(isShow.value) AlertDialog(
        onDismissRequest = { isShow.value = false },
        confirmButton = {
            TextButton(
                onClick = {
                    isShow.value = false
                }
            ) { confirmLabel() }
        },
        title = {modeSettingTitle()},
        text = {
            Column (
                Modifier,
                Arrangement.Top,
                Alignment.Start
            ) {

                //自动模式
                Row(
                    Modifier.clickable {
                        // The row click and the radio click run the same two steps, so tapping
                        // anywhere on the row selects code 0 and closes the dialog.
                        SettingsState.darkLightModeSet(0)
                        isShow.value = false
                    },
                    Arrangement.Start,
                    Alignment.CenterVertically

                ) {

                    // The radio is marked when the stored mode equals this row's code, so exactly
                    // one of the three is selected for codes 0 to 2.
                    RadioButton(
                        selected = SettingsState.darkLightMode == 0,
                        modifier = Modifier,
                        onClick = {

                            SettingsState.darkLightModeSet(0)
                            isShow.value = false

                        }
                    )

                    // The empty content description leaves the text beside it as the only label.
                    Icon(ImageVector.vectorResource(R.drawable.auto_mode), "")

                    Spacer(Modifier.width(8.dp))

                    // A weight of 1f lets the label take the width left after the radio, icon and
                    // spacer.
                    Text(text = LangState.getString(R.string.follow_sys), modifier = Modifier.weight(1f))
                }



                // 明亮模式
                Row(
                    Modifier.clickable {
                        // Code 1 selects light mode; this matches the light icon that Option shows
                        // for 1.
                        SettingsState.darkLightModeSet(1)
                        isShow.value = false
                    },
                    Arrangement.Start,
                    Alignment.CenterVertically

                ) {

                    RadioButton(
                        selected = SettingsState.darkLightMode == 1,
                        modifier = Modifier,
                        onClick = {
                            SettingsState.darkLightModeSet(1)
                            isShow.value = false
                        }
                    )

                    Icon(ImageVector.vectorResource(R.drawable.light_mode), "")

                    Spacer(Modifier.width(8.dp))

                    Text(text = LangState.getString(R.string.light_mode), modifier = Modifier.weight(1f))
                }



                // 黑暗模式
                Row(
                    Modifier.clickable {
                        // Code 2 selects dark mode, matching Option's dark icon for 2.
                        SettingsState.darkLightModeSet(2)
                        isShow.value = false
                    },
                    Arrangement.Start,
                    Alignment.CenterVertically

                ) {

                    RadioButton(
                        selected = SettingsState.darkLightMode == 2,
                        modifier = Modifier,
                        onClick = {

                            SettingsState.darkLightModeSet(2)
                            isShow.value = false

                        }
                    )

                    Icon(ImageVector.vectorResource(R.drawable.dark_mode), "")

                    Spacer(Modifier.width(8.dp))

                    Text(text = LangState.getString(R.string.dark_mode), modifier = Modifier.weight(1f))
                }




            }
        }
    )


}



/**
 * Receives the same flag that Option's card button sets; dismissing the dialog clears it, and
 * cardSettingConfirm gets the flag so its button can work with that state.
 */
@Composable
private fun CardSetting(isShow : MutableState<Boolean>) {
    if(isShow.value) AlertDialog(
        onDismissRequest = { isShow.value = false },
        confirmButton = { cardSettingConfirm(isShow) },
        title = {cardSettingTitle()},
        text = {cardSettingText()}
    )

}
