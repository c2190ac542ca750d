/*
 * Builds the horizontal filter bar of the downloaded page and the single-choice dialogs behind
 * each chip. Each selector writes the choice into a shared FolderAction filter field, then calls
 * calFilterFiles on the folder state it was given. Chips read an enabled flag passed down through
 * a composition local, so FilterRow can disable every chip and close icon at once. The
 * display-name functions turn filter enum values into the labels the dialogs show.
 */
package com.torrovia.videolib.components.downloaded.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.torrovia.videolib.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.data.repository.FolderState
import com.torrovia.videolib.data.user_action.folder.FilterName
import com.torrovia.videolib.data.user_action.folder.FolderAction
import com.torrovia.videolib.kit.UrlKit

/**
 * Defaults to true, so chips composed outside FilterRow stay enabled.
 */
private val LocalFilterEnabled = compositionLocalOf { true }

/**
 * 已下载页的过滤条：网站、时长、清晰度、文件大小、日期
 */
@Composable
fun FilterRow(enabled: Boolean = true, tint: Color = Color.Transparent) {
    CompositionLocalProvider(LocalFilterEnabled provides enabled) {
        LazyRow(
            modifier = Modifier.fillMaxWidth().background(tint),
            contentPadding = PaddingValues(horizontal = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The item order here is the order on screen: website, duration, quality, size, date.
            item { WebSiteFilterItemLambda() }
            item { DurationFilterItemLambda() }
            item(content = QualityFilterItem)
            item(content = FileSizeFilterItem)
            item(content = CreateTimeFilterItem)
        }
    }
}

//未选中的过滤项，点击打开选择框；content 为选择框
@Composable
fun FilterItemNormal(iconRes: Int, name: String, showDialogState: () -> Unit, content: @Composable () -> Unit) {
    // This chip always shows as unselected. Tapping it runs showDialogState; the dialog is
    // content, composed right after the chip in the same lazy item.
    FilterChip(
        selected = false,
        enabled = LocalFilterEnabled.current,
        onClick = showDialogState,
        label = { Text(name) },
        leadingIcon = { Icon(ImageVector.vectorResource(iconRes), null, Modifier.size(16.dp)) }
    )
    // Composed beside the chip, not inside it. It renders nothing until its own dialog flag turns
    // true.
    content()
}

//已选中的过滤项：显示所选值，点击重新选择，叉号取消
@Composable
fun FilterItemDurationCheck(name: String, showDialogState: () -> Unit, closeFilter: () -> Unit, content: @Composable () -> Unit) {
    // selected = true marks an active filter. Tapping the chip body reopens the dialog, while the
    // close icon runs closeFilter and obeys the same enabled flag.
    FilterChip(
        selected = true,
        enabled = LocalFilterEnabled.current,
        onClick = showDialogState,
        label = { Text(name) },
        trailingIcon = {
            Icon(Icons.Default.Close, LangState.getString(R.string.cancel),
                Modifier.size(16.dp).clickable(enabled = LocalFilterEnabled.current, onClick = closeFilter))
        }
    )
    content()
}

@Composable
fun FilterItemWebSiteCheck(selectedWebSite: String, onClick: () -> Unit, onLongClick: @Composable () -> Unit, cancel: () -> Unit) {
    // The selected site string becomes the chip label, and onLongClick is composed as the chip's
    // dialog content.
    FilterItemDurationCheck(selectedWebSite, onClick, cancel, onLongClick)
}

/**
 * Wraps the size selector as a content lambda, so it can be passed as the content argument of a
 * chip.
 */
fun FileSizeSelectorContent(state: MutableState<Boolean>): @Composable () -> Unit = { FileSizeSelectorForNormalItem(state) }

/**
 * Counterpart of FileSizeSelectorContent for the checked chip. Both end in the same
 * FileSizeSelector.
 */
fun FileSizeCheckedContent(state: MutableState<Boolean>): @Composable () -> Unit = { FileSizeSelectorForCheckedItem(state) }

@Composable
fun CreateTimeSelector(dialogState: MutableState<Boolean>, state: FolderState) {
    // The option equal to the current filterCreateTime shows its radio as checked.
    OptionSelector(dialogState, LangState.getString(R.string.date), CreateTimeEnum.entries, FolderAction.filterCreateTime, { it.getDisplayName() }) {
        // The new choice is stored in FolderAction before the folder recomputes its filtered
        // files.
        FolderAction.filterCreateTime = it
        state.calFilterFiles()
    }
}

@Composable
fun DurationSelector(dialogState: MutableState<Boolean>, state: FolderState) {
    // Labels come from the top-level getDisplayName(duration), not from an extension like the
    // other selectors use.
    OptionSelector(dialogState, LangState.getString(R.string.duration), DurationEnum.entries, FolderAction.filterDuration, { getDisplayName(it) }) {
        FolderAction.filterDuration = it
        state.calFilterFiles()
    }
}

@Composable
fun FileSizeSelector(dialogState: MutableState<Boolean>, state: FolderState) {
    // Same flow as the date selector: store the size bucket, then recompute the folder's filtered
    // files.
    OptionSelector(dialogState, LangState.getString(R.string.file_size), FileSizeEnum.entries, FolderAction.filterFileSize, { it.getDisplayName() }) {
        FolderAction.filterFileSize = it
        state.calFilterFiles()
    }
}

@Composable
fun QualitySelector(dialogState: MutableState<Boolean>, state: FolderState) {
    // Same flow for quality. Labels come from the enum constant names.
    OptionSelector(dialogState, LangState.getString(R.string.video_quality), QualityEnum.entries, FolderAction.filterQuality, { it.getDisplayName() }) {
        FolderAction.filterQuality = it
        state.calFilterFiles()
    }
}

//网站列表取自其他过滤条件下剩下的文件，附带每个网站的文件数
@Composable
fun WebSiteSelector(dialogState: MutableState<Boolean>, state: FolderState) {
    // Returns early so the site counting below runs only while the dialog is open, not on every
    // recomposition.
    if (!dialogState.value) return
    // Sites are counted among files that pass every filter except website, so each count reflects
    // the other active filters. URLs with no domain are dropped by mapNotNull. Domains [a, b, a]
    // give [(a,2),(b,1)], with the busiest site first.
    val sites = state.calFilterAllFileExclude(FilterName.Website)
        .mapNotNull { UrlKit.getDomainFromUrlWithHttp(it.downloadEntity.fromUrl) }
        .groupingBy { it }.eachCount().toList().sortedByDescending { it.second }
    // An empty filterWebSite is mapped to null so no radio is checked. Each label looks up its
    // site's count again, giving for example "a (2)".
    OptionSelector(dialogState, LangState.getString(R.string.website), sites.map { it.first }, FolderAction.filterWebSite.ifEmpty { null },
        { site -> "$site (${sites.first { it.first == site }.second})" }) {
        FolderAction.filterWebSite = it
        state.calFilterFiles()
    }
}

@Composable
private fun <T> OptionSelector(
    dialogState: MutableState<Boolean>,
    title: String,
    options: List<T>,
    selected: T?,
    label: (T) -> String,
    onSelect: (T) -> Unit
) {
    // Composes nothing while closed, so options and labels are built only for an open dialog.
    if (!dialogState.value) return
    // Dismissing and the cancel button only close the dialog; only tapping a row changes a filter.
    AlertDialog(
        onDismissRequest = { dialogState.value = false },
        title = { Text(title) },
        text = {
            Column(Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) {
                // Rows scroll inside a 400dp height cap, so a long list cannot grow the dialog
                // without limit.
                options.forEach { option ->
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            // One tap both closes and selects; there is no separate confirm step.
                            dialogState.value = false
                            onSelect(option)
                        }.padding(vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // onClick = null makes the radio display-only, so the whole row is the
                        // touch target. Checked state uses ==, so String options compare by value.
                        RadioButton(selected = option == selected, onClick = null)
                        Text(label(option), Modifier.padding(start = 8.dp))
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { dialogState.value = false }) { Text(LangState.getString(R.string.cancel)) }
        }
    )
}

/**
 * Each creation-time bucket maps to a localized phrase, with its number passed as a string
 * argument.
 */
fun CreateTimeEnum.getDisplayName(): String = when (this) {
    CreateTimeEnum.TIME_24H -> LangState.getString(R.string.within_hours_format, "24")
    CreateTimeEnum.TIME_3D -> LangState.getString(R.string.within_days_format, "3")
    CreateTimeEnum.TIME_7D -> LangState.getString(R.string.within_days_format, "7")
    CreateTimeEnum.TIME_1M -> LangState.getString(R.string.within_months_format, "1")
    CreateTimeEnum.TIME_3M -> LangState.getString(R.string.within_months_format, "3")
    CreateTimeEnum.TIME_3M_LATER -> LangState.getString(R.string.over_months_format, "3")
}

/**
 * A top-level function rather than an extension, unlike its siblings, so callers pass the value
 * in.
 */
fun getDisplayName(duration: DurationEnum): String = when (duration) {
    DurationEnum.Time0To3 -> LangState.getString(R.string.duration_range_minutes, "0", "3")
    DurationEnum.Time3To10 -> LangState.getString(R.string.duration_range_minutes, "3", "10")
    DurationEnum.Time10To30 -> LangState.getString(R.string.duration_range_minutes, "10", "30")
    DurationEnum.Time30To60 -> LangState.getString(R.string.duration_range_minutes, "30", "60")
    DurationEnum.Time3Plus -> LangState.getString(R.string.duration_above_minutes, "3")
    DurationEnum.Time10Plus -> LangState.getString(R.string.duration_above_minutes, "10")
    DurationEnum.Time30Plus -> LangState.getString(R.string.duration_above_minutes, "30")
    DurationEnum.Time60Plus -> LangState.getString(R.string.duration_above_minutes, "60")
}

/**
 * Fixed size labels that are not localized.
 */
fun FileSizeEnum.getDisplayName(): String = when (this) {
    FileSizeEnum.FileSize0To100Mb -> "0-100MB"
    FileSizeEnum.FileSize100MbTo500Mb -> "100-500MB"
    FileSizeEnum.FileSize500MbTo1Gb -> "500MB-1G"
    FileSizeEnum.FileSize1GbTo5Gb -> "1G-5G"
    FileSizeEnum.FileSize5GbPlus -> "5G+"
}

/**
 * The label is derived from the constant name: a leading Q is dropped and P+ appended, so a
 * constant named Q720 would read 720P+.
 */
fun QualityEnum.getDisplayName(): String = name.removePrefix("Q") + "P+"
