/*
 * Checks that compareUrlSimilarity scores two URLs above zero when they differ only in a final
 * path token or a query value, and exactly zero when the host, path branch, path depth or query
 * key differs.
 */
package com.torrovia.videolib.core.webview.hidewebview

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class UrlSimilarKitTest {
    private fun sim(a: String, b: String) = UrlSimilarKit.compareUrlSimilarity(a, b)

    @Test fun similarUrlsGroup() {
        assertTrue(sim("http://127.0.0.1/show/ep-12.html", "http://127.0.0.1/show/ep-13.html") > 0)
        assertTrue(sim("https://www.a.com/v/8f3k2l9", "https://a.com/v/x7q1zz0") > 0)
        assertTrue(sim("https://a.com/watch?v=1", "https://a.com/watch?v=2") > 0)
        assertEquals(0.0, sim("https://a.com/show/ep-1", "https://b.com/show/ep-1"), 0.0)
        assertEquals(0.0, sim("https://a.com/show/ep-1", "https://a.com/about/contact"), 0.0)
        // One extra path segment is enough to score zero.
        assertEquals(0.0, sim("https://a.com/show/ep-1", "https://a.com/show/ep-1/comments"), 0.0)
        // Same path with another query key scores zero, while the same key with another value
        // scored above zero.
        assertEquals(0.0, sim("https://a.com/watch?v=1", "https://a.com/watch?list=1"), 0.0)
    }
}
