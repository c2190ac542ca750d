/*
 * Immutable value pairing an icon resource id, a name and a string-to-string map.
 */
package com.torrovia.videolib.components.browser.download_pos_guide

data class PosItemData(
    val iconRes: Int,
    val name: String,
    val map: Map<String, String>
)
