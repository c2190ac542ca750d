package com.torrovia.videolib

import com.torrovia.videolib.kit.ChenLog

/**
 * Single top-level ChenLog instance; VideoLibOption.init changes its debug mode at runtime.
 */
val RR: ChenLog = ChenLog(true)

// The same logger under the names some callers import.
val rr: ChenLog get() = RR

@JvmName("getRRLogger")
fun getRR(): ChenLog = RR
