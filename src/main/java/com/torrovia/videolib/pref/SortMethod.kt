/*
 * Sort orders with stable ints for storage; fromInt maps an unknown value, such as 7, to Default.
 */
package com.torrovia.videolib.pref

enum class SortMethod(val intValue: Int) {
    Default(0),
    Name(1),
    FileSize(2),
    Duration(3);

    companion object {
        fun fromInt(value: Int): SortMethod = entries.firstOrNull { it.intValue == value } ?: Default
    }
}
