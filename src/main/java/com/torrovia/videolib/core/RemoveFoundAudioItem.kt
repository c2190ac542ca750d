/*
 * Removes the given M3u8 index item from foundVideoList and returns whether the removal succeeded.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.core.m3u8.videoitem.M3u8IndexVideoItem

fun UrlParser.removeFoundVideoList(item: M3u8IndexVideoItem): Boolean {
    return foundVideoList.remove(item)
}
