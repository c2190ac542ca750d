/*
 * Why a download stopped, stored by its integer.
 */
package com.torrovia.videolib.entity

enum class StopReason(val intValue: Int) {
    None(0),
    UserStop(1),
    UserDel(2),
    NotWifi(3),
    MaxTasksChange(4),
    PriorityChange(5),
    Err(6);

    companion object {
        /**
         * Unknown values read as None.
         */
        fun fromIntValue(value: Int): StopReason = entries.firstOrNull { it.intValue == value } ?: None
    }
}
