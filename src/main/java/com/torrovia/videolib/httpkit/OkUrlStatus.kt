/*
 * Progress of handling one link, held as Compose state in OkUrl.
 */
package com.torrovia.videolib.httpkit

enum class OkUrlStatus {
    Wait, Progress, Success, Fail
}
