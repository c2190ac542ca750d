package com.torrovia.videolib.core.webview.hidewebview

import java.util.UUID

/**
 * No equals override, so remove() matches only this same instance.
 */
class RadarIgnoreRole(kws: Set<String>) {
    val id = UUID.randomUUID().toString()
    // mutableStateSetOf needs Compose runtime 1.8; the set is never changed after creation.
    val keyWords: Set<String> = LinkedHashSet(kws)
}
