/*
 * Renders the settings row for blocking web ads: an icon, a title with a smaller subtitle, and a
 * switch. The switch shows the current OptionsGet.openAdBlock value. Toggling it updates that
 * field and also stores the value through OptionsPref.
 */
package com.torrovia.videoui.setting.browser

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.videolib.pref.OptionsGet
import com.torrovia.videolib.pref.OptionsPref

@Composable
fun AdBlockRow(){
    Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically){
        Icon(ImageVector.vectorResource(R.drawable.ban_ads),"block ads", modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the label column all the width left after the icon and switch, so the
        // switch stays at the right edge even with long text.
        Column(modifier = Modifier.weight(1f)) {
            Text(LangState.getString(R.string.block_web_ads))
            Text(LangState.getString(R.string.use_easylist_rules), fontSize = 12.sp)
        }
        val state = OptionsGet.openAdBlock
        // Each toggle writes the new value twice: to the in-memory field for current readers, and
        // to the "ad_block_enable" preference to persist it.
        Switch(state, onCheckedChange = {
            OptionsGet.openAdBlock = it
            OptionsPref.setBoolean("ad_block_enable", it)
        })
    }
}
