/*
 * Opens the held HTTP connection; the reference must not be null.
 */
package com.torrovia.videolib.httpkit

import java.net.HttpURLConnection
import kotlin.jvm.internal.Ref

internal suspend fun connectForInfo(connection: Ref.ObjectRef<HttpURLConnection?>) {
    connection.element!!.connect()
}
