/*
 * A settings row with an icon, a label and a switch that turns wallpapers on or off through
 * WallState.
 */
package com.torrovia.videoui.setting

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.torrovia.video.R
import com.torrovia.videolib.core.LangState
import com.torrovia.wall.WallState

// Wallpapers on/off; here because the home page hides the wallpaper buttons while they are off.
@Composable
fun WallRow() {
    Row(
        modifier = Modifier.padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.skin),
            contentDescription = "",
            modifier = Modifier.size(24.dp)
        )
        Spacer(Modifier.size(8.dp))
        Text(
            text = LangState.getString(R.string.wallpaper),
            modifier = Modifier.weight(1f)
        )
        // The switch shows the inverse of the stored flag: checked means wallpapers are on.
        // Turning it off calls setDisableWall(true), and turning it on calls
        // setDisableWall(false).
        Switch(
            checked = !WallState.isDisableWallPaper,
            onCheckedChange = { WallState.setDisableWall(!it) },
            modifier = Modifier.testTag("wall_enable")
        )
    }
}
