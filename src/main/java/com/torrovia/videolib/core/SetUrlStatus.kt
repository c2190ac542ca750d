/*
 * Sets an OkUrl's status to Success when isSuccess is true, otherwise to Fail.
 */
package com.torrovia.videolib.core

import com.torrovia.videolib.httpkit.OkUrl
import com.torrovia.videolib.httpkit.OkUrlStatus

internal fun UrlParser.setUrlStatus(okUrl: OkUrl, isSuccess: Boolean) {
    okUrl.status = if (isSuccess) OkUrlStatus.Success else OkUrlStatus.Fail
}
