/*
 * View modes with stable ints for storage; fromInt maps an unknown value, such as 5, to ListMode.
 */
package com.torrovia.videolib.pref

enum class ViewMode(val intValue: Int) {
    ListMode(0),
    GridMode(1),
    FlowMode(2);

    companion object {
        fun fromInt(value: Int): ViewMode = entries.firstOrNull { it.intValue == value } ?: ListMode
    }
}
