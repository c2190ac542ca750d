/*
 * Shared in-memory texts that the details screen shows, copies and clears.
 */
package com.torrovia.videolib.activity

object M3u8DetailData {
    var m3u8DetailText = ""
    var m3u8MasterText = ""
}
