/*
 * Holds shared composable contents for the download confirm dialogs: text labels and icons. Each
 * is a lambda stored in a val, so callers reuse one instance instead of building a new lambda at
 * each call. The labels take a RowScope receiver, which matches a Material3 button's content slot,
 * while the icons take no receiver.
 */
package com.torrovia.videolib.components.downloadmodal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState

// Shared button contents and icons used by the download confirm dialogs.
internal object `ComposableSingletons$DownloadConfirmKt` {

    /**
     * LangState.getString runs inside the lambda body, so the label is looked up each time this
     * content is composed, not once when the object is created.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit = {
        Text(text = LangState.getString(R.string.download_action))
    }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(text = LangState.getString(R.string.cancel))
    }

    internal val lambda_3: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Edit, contentDescription = "edit")
    }

    /**
     * Gives the same output as lambda_7.
     */
    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text(text = LangState.getString(R.string.download_video))
    }

    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text(text = LangState.getString(R.string.cancel))
    }

    internal val lambda_6: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Edit, contentDescription = "edit")
    }

    internal val lambda_7: @Composable RowScope.() -> Unit = {
        Text(text = LangState.getString(R.string.download_video))
    }

    internal val lambda_8: @Composable RowScope.() -> Unit = {
        Text(text = LangState.getString(R.string.cancel))
    }

    /**
     * Unlike the edit icons, this loads a vector resource and sets a fixed 24.dp size and the
     * theme's primary tint.
     */
    internal val lambda_9: @Composable () -> Unit = {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.tune),
            contentDescription = "",
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
