/*
 * Defines three top-level composable lambdas, each showing one localized string in a Text, shaped
 * as the RowScope content slot that Material3 buttons accept.
 */
package com.torrovia.videoui.setting.download_location.choice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.torrovia.video.R
import com.torrovia.videolib.core.LangState

/**
 * As top-level vals, each lambda is created once and reused on every recomposition, while the
 * string lookup still runs each time it composes.
 */
internal val confirmButtonText: @Composable RowScope.() -> Unit = {
    Text(LangState.getString(R.string.confirm))
}

internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(LangState.getString(R.string.cancel))
}

internal val howToChooseDownloadLocationText: @Composable RowScope.() -> Unit = {
    Text(LangState.getString(R.string.how_to_choose_download_location))
}
