/*
 * Media track kinds, each with a lowercase label in fileName.
 */
package com.torrovia.videolib.core

enum class MediaType(val fileName: String) {
    VIDEO("video"),
    AUDIO("audio"),
    SUBTITLE("subtitle")
}
