/*
 * Runs a two-step app-rating prompt as modal bottom sheets while MainState.isShowRateApp is true.
 * RateApp2 holds the two visibility flags and the chosen star count and passes them to both steps.
 * In the first sheet, tapping a star hands control to the second sheet. In the second sheet, 1 to
 * 4 stars collect checked problem chips and up to 500 code points of free text, which onSubmit
 * formats with Chinese strings and passes to EmailKit. 5 stars opens the store listing through
 * startRate. Dismissing either sheet, submitting, or going to rate clears MainState.isShowRateApp,
 * so the whole prompt leaves composition.
 */
package com.torrovia.videoui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.videolib.components.lottie.EmailAnim
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.kit.EmailKit
import com.torrovia.videolib.kit.SysKit
import com.torrovia.videolib.kit.ioLaunch
import com.torrovia.videoui.state.MainState
import com.torrovia.videolib.pref.OptionsPref as Pref
import java.util.Locale

@Composable
fun RateApp2() {
    // When the global flag is cleared, nothing below is composed and the remembered state is
    // forgotten, so the next showing starts again at step 1 with 0 stars.
    if(!MainState.isShowRateApp)
        return

    // Runs on every recomposition while the prompt is shown, writing the same true value each
    // time.
    Pref.setBoolean("has_show_rate_tips", true)

    // After a star tap, onStarClick flips these flags together, so only one sheet is shown at a
    // time.
    val isShowRate1 = remember { mutableStateOf(true) }
    val isShowRate2 = remember { mutableStateOf(false) }
    val currentStar = remember { mutableIntStateOf(0) }

    if(isShowRate2.value) {
        RateStep2(isShowRate2, currentStar)
    }

    if(isShowRate1.value) {
        RateStep1(isShowRate1, isShowRate2, currentStar)
    }
}

/**
 * 步骤1: 选择星级后关闭当前弹窗并进入步骤2
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RateStep1(
    isShowStep1: MutableState<Boolean>,
    isShowStep2: MutableState<Boolean>,
    currentStar: MutableIntState
) {
    // Dismissing here closes the whole prompt without ever reaching step 2.
    ModalBottomSheet(
        onDismissRequest = {
            MainState.isShowRateApp = false
            isShowStep1.value = false
        },
        modifier = Modifier.fillMaxHeight(),
        sheetState = rememberModalBottomSheetState(),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            EmailAnim(Modifier.size(100.dp))

            Text(LangState.getString(R.string.feedback_important))
            Text(LangState.getString(R.string.honored_by_rating), fontSize = 14.sp)
            Row {
                // Each star passes its own number. These stars are always drawn unfilled because
                // isChecked keeps its default of false.
                StarWithText(getStarEmoji(1)) { onStarClick(currentStar, isShowStep1, isShowStep2, 1) }
                StarWithText(getStarEmoji(2)) { onStarClick(currentStar, isShowStep1, isShowStep2, 2) }
                StarWithText(getStarEmoji(3)) { onStarClick(currentStar, isShowStep1, isShowStep2, 3) }
                StarWithText(getStarEmoji(4)) { onStarClick(currentStar, isShowStep1, isShowStep2, 4) }
                StarWithText(getStarEmoji(5)) { onStarClick(currentStar, isShowStep1, isShowStep2, 5) }
            }
            Spacer(Modifier.height(80.dp))
        }
    }
}

private fun onStarClick(
    currentStar: MutableIntState,
    isShowStep1: MutableState<Boolean>,
    isShowStep2: MutableState<Boolean>,
    star: Int,
) {
    // The star must be set before step 2 appears, because RateStep2 copies star.intValue into its
    // own state only on its first composition.
    currentStar.intValue = star
    isShowStep1.value = false
    isShowStep2.value = true
}

/**
 * 星级1-4进行反馈, 5星引导去应用商店评分
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun RateStep2(showStep2: MutableState<Boolean>, star: MutableIntState) {
    // Passing true skips the partially expanded state, so the sheet opens fully expanded.
    val sheetState = rememberModalBottomSheetState(true)

    // Local copy seeded once. For example, tapping 3 in step 1 opens this sheet at 3. Later
    // changes here do not write back to the shared state.
    val currentStar = remember { mutableIntStateOf(star.intValue) }

    // Order matters: onSubmit maps each checked chip's index back into this list to get the
    // Chinese text.
    val resIdList = listOf(
        R.string.crash,
        R.string.has_bug,
        R.string.video_not_detected,
        R.string.ui_ugly,
        R.string.too_many_ads,
        R.string.video_download_error
    )

    // The localized labels serve both as chip text and as feedbackMap keys, so two identical
    // labels would share one entry.
    val feedItemList = resIdList.map { LangState.getString(it) }

    val otherText = remember { mutableStateOf("") }
    val feedbackMap = remember { mutableStateMapOf<String, Boolean>() }
    val context = LocalContext.current
    val configuration = LocalConfiguration.current

    // 反馈内容固定使用中文资源
    val config = Configuration(configuration)
    // The copy constructor leaves the composition's configuration untouched. onSubmit builds a
    // context from this copy so problem names resolve in zh-CN whatever the UI language.
    config.setLocale(Locale("zh", "CN"))

    // Seeds every label as unchecked once. Chips also read a missing key as false, so the display
    // is the same before this runs.
    LaunchedEffect(Unit) {
        feedItemList.forEach { feed ->
            feedbackMap[feed] = false
        }
    }

    ModalBottomSheet(
        onDismissRequest = {
            showStep2.value = false
            MainState.isShowRateApp = false
        },
        modifier = Modifier.fillMaxHeight(),
        sheetState = sheetState,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The large emoji follows the current selection, not the star tapped in step 1.
            Text(getStarEmoji(currentStar.intValue), fontSize = 100.sp)

            Row {
                // Stars at or below the selection are filled. For example, choosing 3 fills the
                // first three.
                StarWithText(getStarEmoji(1), currentStar.intValue >= 1) { currentStar.intValue = 1 }
                StarWithText(getStarEmoji(2), currentStar.intValue >= 2) { currentStar.intValue = 2 }
                StarWithText(getStarEmoji(3), currentStar.intValue >= 3) { currentStar.intValue = 3 }
                StarWithText(getStarEmoji(4), currentStar.intValue >= 4) { currentStar.intValue = 4 }
                StarWithText(getStarEmoji(5), currentStar.intValue >= 5) { currentStar.intValue = 5 }
            }

            Spacer(Modifier.height(8.dp))

            // After step 1 the value is always between 1 and 5, so this splits 1–4 (feedback form)
            // from 5 (store prompt).
            if(currentStar.intValue <= 4) {
                Text(LangState.getString(R.string.request_feedback))
                Spacer(Modifier.height(8.dp))
                FlowRow {
                    feedItemList.forEach { feed ->
                        CheckboxWithText(feed, feedbackMap[feed] ?: false) { feedbackMap[feed] = !(feedbackMap[feed] ?: false) }
                    }
                }

                // Remembered inside this branch, so both values are forgotten whenever 5 stars is
                // selected and this branch leaves composition.
                val isExceed500 = remember { mutableStateOf(false) }
                val curLength = remember { mutableIntStateOf(0) }

                OutlinedTextField(
                    value = otherText.value,
                    onValueChange = {
                        if (it.codePointCount(0, it.length) > 500) {
                            // Counting code points, not chars, makes an emoji count once. For
                            // example, pasting 502 code points keeps the first 500 and raises the
                            // warning, and offsetByCodePoints finds the char index of that
                            // boundary so no surrogate pair is split.
                            otherText.value = it.substring(0, it.offsetByCodePoints(0, 500))
                            isExceed500.value = true
                        } else {
                            otherText.value = it
                            // Any edit that ends at 500 or fewer code points clears the warning.
                            isExceed500.value = false
                        }
                        curLength.intValue = otherText.value.codePointCount(0, otherText.value.length)
                    },
                    modifier = Modifier
                        .heightIn(60.dp)
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp),
                    label = { Text(LangState.getString(R.string.other)) },
                    trailingIcon = {
                        if (otherText.value.isNotEmpty()) {
                            IconButton(onClick = { otherText.value = "" }) {
                                Icon(Icons.Default.Clear, contentDescription = null)
                            }
                        }
                    }
                )

                Box(Modifier.fillMaxWidth().padding(horizontal = 8.dp), contentAlignment = Alignment.TopStart) {
                    // The red warning replaces the counter while the limit is being hit.
                    if(isExceed500.value) {
                        Text(LangState.getString(R.string.exceeded_max_input_length), color = Color.Red, fontSize = 12.sp)
                    } else {
                        Text("${curLength.intValue}/500", color = LocalContentColor.current.copy(0.5f), fontSize = 12.sp)
                    }
                }

                Button(
                    onClick = {
                        onSubmit(feedItemList, context, config, otherText, feedbackMap, currentStar, resIdList)
                    }
                ) {
                    Text(LangState.getString(R.string.submit))
                }
            } else {
                Text(LangState.getString(R.string.rate_five_stars_request))
                Spacer(Modifier.height(8.dp))
                // Opens the store first, then closes the prompt.
                Button(
                    onClick = {
                        startRate()
                        MainState.isShowRateApp = false
                    }
                )  {
                    Text(LangState.getString(R.string.go_to_rate))
                }
            }

            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * Builds a plain-text body: a star line, then a problem line for each checked chip, then the free
 * text if any. It then passes the body to EmailKit inside ioLaunch.
 */
private fun onSubmit(
    feedItemList: List<String>,
    context: Context,
    configuration: Configuration,
    otherText: MutableState<String>,
    feedbackMap: SnapshotStateMap<String, Boolean>,
    currentStar: MutableIntState,
    resIdList: List<Int>
) {
    // Whatever is thrown while building the body or calling ioLaunch, the toast and the closing
    // below still run.
    try {
        val checkedIndices = mutableListOf<Int>()
        // Indices are collected in list order, so problems appear in the same order as the chips.
        feedItemList.forEachIndexed { index, feed ->
            if(feedbackMap[feed] == true) {
                checkedIndices.add(index)
            }
        }

        // getString on this context returns the zh-CN resources set up in RateStep2.
        val newContext = context.createConfigurationContext(configuration)
        var data = "评价星星:${currentStar.intValue}\n\n"
        data += "问题:\n"
        checkedIndices.forEach { index ->
            data += "[${newContext.getString(resIdList[index])}]\n"
        }
        // Free text that is empty or only whitespace is left out.
        if(otherText.value.isNotBlank()) {
            data += "\n其他:\n${otherText.value}\n"
        }

        ioLaunch {
            // The subject also carries the star count, for example 2 stars gives a subject ending
            // in [2]星.
            EmailKit.sendFeedback(data, "视频下载器用户反馈[${currentStar.intValue}]星")
        }

    } catch (e: Exception) {

    }

    // Shown regardless of what happened in the try block.
    SysKit.toast(LangState.getString(R.string.thank_you_for_feedback))

    MainState.isShowRateApp = false
}

/**
 * First tries the market: URI restricted to the Play Store app. If no activity handles it, it
 * falls back to the Play Store web page in any app that can view it. NEW_TASK is needed because
 * the application context, not an Activity, starts the activity.
 */
fun startRate() {
    val packageName = VideoUiInit.appContext.packageName
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setPackage("com.android.vending")
        VideoUiInit.appContext.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        VideoUiInit.appContext.startActivity(intent)
    }
}

@Composable
fun CheckboxWithText(text: String, isChecked: Boolean, onClick: () -> Unit) {
    // A FilterChip serves as the toggle. Its selected state is fully driven by the caller's
    // isChecked.
    FilterChip(
        selected = isChecked,
        onClick = onClick,
        label = { Text(text) },
        modifier = Modifier.padding(horizontal = 1.dp)
    )
}

/**
 * Any value outside 1 to 4, including 0, maps to the last emoji.
 */
private fun getStarEmoji(star: Int) = when(star) {
    1 -> "😡"
    2 -> "☹️"
    3 -> "😐"
    4 -> "😀"
    else -> "😍"
}

@Composable
fun StarWithText(text: String, isChecked: Boolean = false, onClick: () -> Unit) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        IconButton(onClick = onClick) {
            // Filled or outlined star drawable, chosen by isChecked.
            val resId = if(isChecked) R.drawable.star else R.drawable.star_border
            Icon(
                painter = painterResource(resId),
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }

        // The emoji label is drawn at half the alpha of the current content color.
        Text(text, color = LocalContentColor.current.copy(0.5f), fontSize = 14.sp)
    }

}
