/*
 * Priority levels with int codes; unknown codes map back to Normal.
 */
package com.torrovia.videolib.core.task

/**
 * 下载优先级：intValue大的排在前面
 */
enum class DownloadPriority(val intValue: Int) {
    Normal(0),
    High(1),
    Exclusive(2);

    companion object {
        fun fromIntValue(value: Int): DownloadPriority = entries.firstOrNull { it.intValue == value } ?: Normal
    }
}
