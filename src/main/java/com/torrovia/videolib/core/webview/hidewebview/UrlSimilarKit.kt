package com.torrovia.videolib.core.webview.hidewebview

import java.net.URI

/**
 * Whether two links follow one pattern (the episodes of one show, the videos of one site):
 * same host, same number of path segments, each segment equal or of the same shape
 * (numbers and id-like tokens stand for any value), the same query keys.
 */
object UrlSimilarKit {

    /** 0 when the links differ in pattern, else the share of equal path segments in (0, 1]. */
    fun compareUrlSimilarity(a: String, b: String): Double {
        val ua = parse(a) ?: return 0.0
        val ub = parse(b) ?: return 0.0
        if (ua.host.removePrefix("www.") != ub.host.removePrefix("www.")) return 0.0
        val pa = segments(ua.rawPath)
        val pb = segments(ub.rawPath)
        if (pa.size != pb.size) return 0.0
        var equal = 0
        for (i in pa.indices) {
            if (pa[i] == pb[i]) equal++
            else if (shape(pa[i]) != shape(pb[i])) return 0.0
        }
        if (queryKeys(ua.rawQuery) != queryKeys(ub.rawQuery)) return 0.0
        // The +1 on both sides keeps a match above 0 when no segment is equal. Example:
        // /show/12/ep-3 and /show/12/ep-4 have 2 of 3 equal, so (2+1)/(3+1) = 0.75; two empty
        // paths give 1/1 = 1.
        return (equal + 1).toDouble() / (pa.size + 1)
    }

    private fun parse(url: String): URI? = try {
        // Relative links have no host, and they and unparsable links score 0.
        URI(url).takeIf { it.host != null }
    } catch (e: Exception) {
        null
    }

    private fun segments(path: String?): List<String> = (path ?: "").split('/').filter { it.isNotEmpty() }

    private fun queryKeys(query: String?): Set<String> =
        (query ?: "").split('&').filter { it.isNotEmpty() }.map { it.substringBefore('=') }.toSet()

    /**
     * Example: "ep-12" becomes "ep-#" and "a1b2.html" becomes "*-html"; "ep-12" and "ep-7" share a
     * shape, while "ep-12" and "part-12" do not.
     */
    private fun shape(segment: String): String = segment.split('-', '_', '.').joinToString("-") { token ->
        when {
            token.isNotEmpty() && token.all { it.isDigit() } -> "#"
            // A token of letters and digits with at least one digit counts as an id; a token of
            // letters only keeps its lowercased text.
            token.any { it.isDigit() } && token.all { it.isLetterOrDigit() } -> "*"
            else -> token.lowercase()
        }
    }
}
