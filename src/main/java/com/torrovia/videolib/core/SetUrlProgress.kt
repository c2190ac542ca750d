/*
 * Marks an OkUrl as in progress by setting its status.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.OkUrlStatus

internal fun UrlParser.setUrlProgress(okUrl: OkUrl) {
    okUrl.status = OkUrlStatus.Progress
}
