package com.torrovia.videolib.entity

/**
 * Path of a download's thumbnail ("" while there is none); a new box makes the UI reload it.
 */
class ThumbBox(val path: String)
