/*
 * Overwrites the video state's width and height with the given values.
 */
package com.torrovia.videolib.data.repository

class OnSaveVideoSize(
    private val videoState: VideoState,
    private val width: Long,
    private val height: Long
) {

    fun run() {
        videoState.width = width
        videoState.height = height
    }

}
