package com.torrovia.videolib.core.webview.hidewebview

import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.snapshots.SnapshotStateSet
import java.util.UUID

/**
 * No equals override, so remove() matches only this same instance.
 */
class RadarIgnoreRole(kws: Set<String>) {
    val id = UUID.randomUUID().toString()
    val keyWords = mutableStateSetOf<String>().apply { addAll(kws) }
}
