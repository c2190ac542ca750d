/*
 * Shows the app's password re-verification timeout as a settings row and lets the user change it
 * from a dropdown. The row owns an expanded flag that it shares with CalcTimeChoiceRow, which
 * draws the menu and reports the chosen value in seconds. The row's callback saves that value
 * through CalcData.setLeaveTime and then closes the menu. The row's second line is rebuilt from
 * CalcData.leaveTimeSec each time it composes.
 */
package com.torrovia.videoui.setting.security

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.torrovia.cal.CalcData
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.kit.TimeKit

@Composable
fun CalcLeaveTimeRow() {
    // Remembered so the menu's open state survives recomposition; it is shared by reference with
    // the dropdown, which both reads it and closes it.
    val expanded = remember { mutableStateOf(false) }

    Row(
        Modifier
            .fillMaxWidth()
            .clickable { expanded.value = true }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = R.drawable.ic_calc,
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
        Spacer(Modifier.width(8.dp))
        // Weight 1f gives the text column all leftover width, which pushes the arrow box to the
        // trailing edge.
        Column(Modifier.weight(1f)) {
            Text(LangState.getString(R.string.password_revalidation_timeout))
            // -1: verify only on launch, 0: verify on every return, otherwise a timeout in seconds
            val value = when (CalcData.leaveTimeSec) {
                -1 -> LangState.getString(R.string.verify_only_on_app_launch)
                0 -> LangState.getString(R.string.verify_every_time_return_to_app)
                else -> TimeKit.formatReadableTimeVerbose(CalcData.leaveTimeSec)
            }
            Text(
                value,
                color = MaterialTheme.colorScheme.primary,
                fontSize = 14.sp
            )
        }
        // The Box is the DropdownMenu's parent, so the menu opens anchored at the arrow icon
        // rather than at the start of the row.
        Box {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                "",
                modifier = Modifier.size(24.dp)
            )
            // The chosen value is stored before the flag is cleared, so a selection saves and
            // closes the menu in one step.
            CalcTimeChoiceRow(expanded) {
                CalcData.setLeaveTime(it)
                expanded.value = false
            }
        }
    }
}

/**
 * Each item hands onSelect the same encoding the row decodes: 0 for every return, -1 for launch
 * only, and otherwise a timeout in seconds.
 */
@Composable
private fun CalcTimeChoiceRow(expanded: MutableState<Boolean>, onSelect: (Int) -> Unit) {
    DropdownMenu(
        expanded = expanded.value,
        onDismissRequest = { expanded.value = false }
    ) {
        DropdownMenuItem(
            text = { Text(LangState.getString(R.string.verify_every_time_return_to_app)) },
            onClick = { onSelect(0) })
        DropdownMenuItem(
            text = { Text(LangState.getString(R.string.verify_after_1_minute)) },
            onClick = { onSelect(60) })
        DropdownMenuItem(
            text = { Text(LangState.getString(R.string.verify_after_5_minutes)) },
            onClick = { onSelect(300) })
        DropdownMenuItem(
            text = { Text(LangState.getString(R.string.verify_after_10_minutes)) },
            onClick = { onSelect(600) })
        DropdownMenuItem(
            text = { Text(LangState.getString(R.string.verify_after_30_minutes)) },
            onClick = { onSelect(1800) })
        DropdownMenuItem(
            text = { Text(LangState.getString(R.string.verify_only_on_app_launch)) },
            onClick = { onSelect(-1) })
    }
}
