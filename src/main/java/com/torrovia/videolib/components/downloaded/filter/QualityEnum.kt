/*
 * Declaration order sets each constant's ordinal, so comparing ordinals follows this low-to-high
 * quality ranking.
 */
package com.torrovia.videolib.components.downloaded.filter

/**
 * 清晰度由低到高的渐变类目
 */
enum class QualityEnum {
    Q250,
    Q360,
    Q480,
    Q720,
    Q1080,
    Q1280,
    Q1440,
    Q1920,
}
