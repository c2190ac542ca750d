/*
 * Checks the number formats for durations and file sizes, and how UrlKit resolves links relative
 * to a page URL.
 */
package com.torrovia.videolib.ext

import com.torrovia.videolib.kit.UrlKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.net.URL

class NumberExtTest {
    @Test fun durationAndSizeFormats() {
        assertEquals("02:05", 125L.toVideoDurationStr())
        // Hours appear only when present: 3725 s is 1 h 2 min 5 s, while 125 s is just 02:05.
        assertEquals("01:02:05", 3725L.toVideoDurationStr())
        // The full form keeps one decimal, 1536 bytes giving 1.5KB; the int form drops the
        // fraction, so 2047 bytes is 1KB.
        assertEquals("512.0B", 512L.toFileSizeStr())
        assertEquals("1.5KB", 1536L.toFileSizeStr())
        assertEquals("1KB", 2047L.toFileSizeIntStr())
        assertEquals("2MB", (2L * 1024 * 1024).toFileSizeIntStr())
    }

    @Test fun relativeLinksResolveAgainstThePage() {
        val base = URL("http://127.0.0.1/a/index.m3u8")
        assertEquals("http://127.0.0.1/a/seg1.ts", UrlKit.relativeToHttp("seg1.ts", base).toString())
        assertEquals("http://127.0.0.1/b.ts", UrlKit.relativeToHttp("/b.ts", base).toString())
        // A javascript: link resolves to null.
        assertNull(UrlKit.relativeToHttp("javascript:void(0)", base))
    }
}
