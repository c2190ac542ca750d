/*
 * Tags which kind of object a PlayItem's item holds.
 */
package com.torrovia.videolib.player

enum class PlayItemType {
    VideoState,
    VideoItem
}
