/*
 * Builds the header row above the URLs skipped by ignore rules, with a label and a "+" button.
 */
package com.torrovia.videolib.components.exoplayer.list.radar

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torrovia.video.R
import com.torrovia.video.activity.RadarIgnoreActivity
import com.torrovia.videolib.core.LangState

// List item with the "ignored by rules" label and a button that opens
// RadarIgnoreActivity when an activity is available.
@Composable
internal fun ExoRadarVideoItemIgnoreHeader(
    activityOri: Activity?,
) {
        // With a null activity, the safe call in onClick does nothing.
        val activity = activityOri
        Row(
            modifier = Modifier.padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label text comes from LangState, not a Context lookup; weight(1f) fills the
            // width the button leaves, pushing the button to the row's end.
            Text(LangState.getString(R.string.urls_ignored_by_rules), modifier = Modifier.weight(1f), color = Color.White, fontSize = 13.sp)
            // The activity itself is the Intent's Context, so no new-task flag is needed.
            IconButton(onClick = {
                activity?.startActivity(Intent(activity, RadarIgnoreActivity::class.java))
            }) {
                // A plain text "+" acts as the icon.
                Text(text = "+")
            }
        }
    }
