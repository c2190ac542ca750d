/*
 * Renders one ignore-rule card body inside a column, passing the link's URL and the role's keyword
 * list to HighlightedUrlText, which does any highlighting.
 */
package com.torrovia.videolib.components.exoplayer.list.radar

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.torrovia.videolib.components.radar.ignore.HighlightedUrlText
import com.torrovia.videolib.core.webview.hidewebview.Link
import com.torrovia.videolib.core.webview.hidewebview.RadarIgnoreRole

// Card content showing a link's URL with the role's keywords highlighted.
@Composable
internal fun ColumnScope.ExoRadarVideoItemIgnoreRoleCardContent(
    link: Link,
    role: RadarIgnoreRole,
) {
        // Arguments are positional: URL first, keywords second.
        HighlightedUrlText(
            link.url,
            role.keyWords,
        )
    }
