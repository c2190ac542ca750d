/*
 * Builds the radar settings as two tappable rows split by a Line. The first sets a flag that
 * RadarMaxTaskSetting is given, and that controls the max-tasks dialog. The second opens
 * RadarIgnoreActivity for the ignore rules.
 */
package com.torrovia.videoui.setting.radar

import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.video.activity.RadarIgnoreActivity
import com.torrovia.videolib.components.radar.RadarMaxTaskSetting
import com.torrovia.videolib.core.LangState
import com.torrovia.videoui.setting.Line

/**
 * 雷达设置：最大嗅探任务数（与雷达菜单同一个设置框）、屏蔽规则页
 */
@Composable
fun RadarRow() {
    val showMaxTaskSetting = remember { mutableStateOf(false) }
    // Called before the rows and always composed, so it can react as soon as the first row sets
    // the flag to true; the trailing lambda is empty.
    RadarMaxTaskSetting(showMaxTaskSetting) { }
    Row(
        Modifier.fillMaxWidth().clickable { showMaxTaskSetting.value = true }.padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(ImageVector.vectorResource(R.drawable.radar), "", Modifier.size(24.dp))
        Spacer(Modifier.size(8.dp))
        Text(LangState.getString(R.string.max_concurrent_background_tasks))
    }
    Line()
    // LocalActivity is null when there is no hosting activity; the safe call then makes the tap do
    // nothing.
    val activity = LocalActivity.current
    Row(
        Modifier.fillMaxWidth().clickable {
            // An explicit intent naming RadarIgnoreActivity, started from the current activity.
            activity?.startActivity(Intent(activity, RadarIgnoreActivity::class.java))
        }.padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(ImageVector.vectorResource(R.drawable.radar), "", Modifier.size(24.dp))
        Spacer(Modifier.size(8.dp))
        // The second line spells out the warning text so users read it before they open the rules.
        Column {
            Text(LangState.getString(R.string.ignore_rules))
            Text(LangState.getString(R.string.radar_ignore_keywords_warning), fontSize = 12.sp)
        }
    }
}
