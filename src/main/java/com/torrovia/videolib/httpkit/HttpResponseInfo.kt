/*
 * Immutable snapshot of one HTTP response's status and the headers a download needs, each exposed
 * as a read-only property.
 */
package com.torrovia.videolib.httpkit

/**
 * Built by HttpGetSuspend.getHttpResponseInfo from the response headers.
 * contentRangeLong is Content-Range as (start, end, total); total is null for "*".
 */
class HttpResponseInfo(
    respCode: Int,
    respContentLength: Long,
    respRange: String?,
    respContentRange: String?,
    respContentRangeTriple: Triple<Long, Long, Long?>?,
    respContentType: String?,
    respLocation: String?,
    respContentEncoding: String?,
    respAcceptRanges: String?,
) {
    /**
     * Each property holds its constructor argument unchanged.
     */
    val code = respCode
    val contentLength = respContentLength
    val range = respRange
    val contentRange = respContentRange
    /**
     * For Content-Range bytes 0-99/1000 with Content-Length 100 this holds (0, 99, 1000), and
     * realContentLength gives 1000 rather than 100.
     */
    val contentRangeLong = respContentRangeTriple
    val contentType = respContentType
    val location = respLocation
    val contentEncoding = respContentEncoding
    val acceptRanges = respAcceptRanges

    /** The whole size of the resource: the total of Content-Range when given, else Content-Length. */
    fun realContentLength(): Long = contentRangeLong?.third ?: contentLength

    /**
     * Leaves out range and location.
     */
    override fun toString(): String =
        "HttpResponseInfo(code=$code, contentLength=$contentLength, contentRange=$contentRange, contentType=$contentType, contentEncoding=$contentEncoding, acceptRanges=$acceptRanges)"
}
