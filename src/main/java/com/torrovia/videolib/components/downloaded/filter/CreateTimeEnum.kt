/*
 * Defines creation-time ranges as plain enum constants with no fields or behavior.
 */
package com.torrovia.videolib.components.downloaded.filter

/**
 * 创建时间区间
 */
enum class CreateTimeEnum {
    TIME_24H,
    TIME_3D,
    TIME_7D,
    TIME_1M,
    TIME_3M,
    TIME_3M_LATER,
}
