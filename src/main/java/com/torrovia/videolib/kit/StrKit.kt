package com.torrovia.videolib.kit

import java.security.SecureRandom

/**
 * Builds random letter-and-digit strings from one shared SecureRandom, and percent-encodes URLs by
 * escaping only the UTF-8 bytes of characters outside ASCII letters, digits and URL punctuation.
 */
object StrKit {

    private const val CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    private val random = SecureRandom()

    /**
     * Letters and digits only, so it is safe inside file names.
     */
    fun generateRandomString(length: Int = 16): String {
        // Each position draws an index uniformly from the 62 characters; a length of zero or less
        // gives an empty string because the range is empty.
        return (1..length).map { CHARS[random.nextInt(CHARS.length)] }.joinToString("")
    }
}

/**
 * Top-level shortcut so callers can use the generator without naming StrKit.
 */
fun generateRandomString(length: Int = 16): String = StrKit.generateRandomString(length)

/**
 * Percent-encodes only what cannot stand in a URL (spaces, quotes, non-ASCII ...), keeping the
 * scheme, separators and existing %XX escapes, so a URL survives being passed as one argument.
 */
fun String.encodeUrlSimple(): String {
    val keep = "-._~:/?#[]@!$&'()*+,;=%"
    val sb = StringBuilder()
    this.codePoints().forEach { cp ->
        if (cp < 128 && (Character.isLetterOrDigit(cp) || keep.indexOf(cp.toChar()) >= 0)) {
            sb.appendCodePoint(cp)
        } else {
            // A character outside the kept set becomes one %XX per UTF-8 byte; for example, a
            // space gives %20 and é gives %C3%A9.
            for (b in String(Character.toChars(cp)).toByteArray(Charsets.UTF_8)) {
                sb.append('%').append(String.format("%02X", b.toInt() and 0xFF))
            }
        }
    }
    return sb.toString()
}
