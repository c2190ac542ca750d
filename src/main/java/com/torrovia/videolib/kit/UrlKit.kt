/*
 * Utility helpers for handling URL strings: strip scheme prefixes, resolve relative links, extract
 * the host, validate URL-like input and percent-encode it. The object holds no mutable state. The
 * fixed language/region code set feeds pickLangFromUrl, which in turn drives
 * isSameContentDifferentLanguage. getDomainFirstChar builds on urlRemoveHttpStr.
 */
package com.torrovia.videolib.kit

import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale

object UrlKit {

    // 定义所有可能的语言代码
    private val langCodes = setOf(
        "ms", "fil", "en", "zh", "zh-cn", "zh-tw", "zh-hk", "ja", "ko", "fr", "de", "ru", "es", "pt", "it", "hi",
        "id", "th", "vi", "ar", "tr", "pl", "cn", "tw", "hk", "mo", "sg", "jp", "kr",
        "us", "gb", "ca", "de", "fr", "it", "es", "ru", "au", "nz", "br", "in", "id", "th", "vn", "my", "ph", "mx", "tr", "sa", "ua", "pl", "za"
    )

    fun urlRemoveHttpStr(url: String, default: String): String {
        if (url.startsWith("https://www.")) {
            return url.replaceFirst("https://www.", "")
        } else if (url.startsWith("http://www.")) {
            return url.replaceFirst("http://www.", "")
        } else if (url.startsWith("https://")) {
            return url.replaceFirst("https://", "")
        } else if (url.startsWith("http://")) {
            return url.replaceFirst("http://", "")
        } else {
            return default
        }
    }


    fun relativeToHttp(url: String, baseURL: URL): URL? {
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return URL(url)
            } else if (url.startsWith("javascript:") || url.startsWith("data:") || url.startsWith("mailto:")) {
                // 处理JavaScript空链接、数据URI和邮件链接
                return null
            } else {
                return URL(baseURL, url)
            }
        } catch (e: Exception) {
            return null
        }
    }


    fun getLangCodes(): Set<String> {
        return langCodes
    }

    /**
     * 判断是否是相同播放页的其他语言
     */
    fun isSameContentDifferentLanguage(mainUrl: String, url2: String): Boolean {
        val langCode = pickLangFromUrl(mainUrl) ?: return false
        // The bare code is the fallback key, used when mainUrl has no "/code/" segment to split
        // on.
        val splitKeys = arrayOf("/$langCode/", "${langCode}")
        for (splitKey in splitKeys) {
            val urlArr = mainUrl.split(splitKey, ignoreCase = false, limit = 2)
            if (urlArr.size == 2) {
                var langCodeEq = url2.replaceFirst(urlArr[0], "").replaceFirst(urlArr[1], "")
                if (splitKey.contains("/")) {
                    langCodeEq = langCodeEq.replace("/", "")
                }

                if (langCodeEq != langCode && langCodes.contains(langCodeEq)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Searches in three passes of decreasing strictness: "/code/", then "/code.", then the bare
     * code anywhere in the string. Within each pass the first code in setOf's insertion order
     * wins.
     */
    private fun pickLangFromUrl(url: String): String? {

        for (lang in langCodes) {
            val lang2 = "/" + lang + "/"
            if (url.contains(lang2)) {
                return lang
            }
        }
        for (lang in langCodes) {
            val lang2 = "/" + lang + "."
            if (url.contains(lang2)) {
                return lang
            }
        }
        for (lang in langCodes) {
            val lang2 = lang
            if (url.contains(lang2)) {
                return lang
            }
        }

        return null
    }

    /*** 网址验证规则*/
    fun isValidUrl(url: String): Boolean {
        // 正则表达式，用于验证网址格式
        // 此正则表达式允许网址以 http:// 或 https:// 开头，并接受多级域名和常见的域名后缀
        val urlRegex = "^((http|https)://)?(www\\.)?[a-zA-Z0-9-]+\\.[a-zA-Z]+[\\s\\S]*\$".toRegex()
        // Accepts strings matching the domain-like pattern with an optional scheme, strings
        // starting with "blob:http", or strings starting with a dotted IPv4 address.
        return urlRegex.matches(url) || url.startsWith("blob:http") || isValidIPv4(url)
    }

    /**
     * 对URL中的特殊字符进行转义
     */
    fun encodeUrl(url: String): String {
        // This is form encoding of the whole string, so ":" and "/" are escaped too, and "a b/c"
        // becomes "a+b%2Fc".
        return URLEncoder.encode(url, StandardCharsets.UTF_8.toString())
    }

    /**
     * 获取域名首字母大写
     */
    fun getDomainFirstChar(url: String): String {
        val domain = urlRemoveHttpStr(url, "")
        return if (domain.isNotEmpty()) {
            domain[0].toString().uppercase(Locale.ROOT)
        } else {
            "W"
        }
    }

    /**
     * 获取域名或者是ip 带有http://或者是https://
     */
    fun getDomainFromUrlWithHttp(url: String): String? {
        try {
            if (url.startsWith("http")) {
                val urlUrl = URL(url)
                return "${urlUrl.protocol}://${urlUrl.host}"
            } else {
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * 截取域名,不带有https://或者是http://
     */
    fun getDomainFromUrlWithOutHttp(url: String): String? {

        try {
            if (url.startsWith("http")) {
                val urlUrl = URL(url)
                return urlUrl.host
            } else {
                return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /** 验证ip地址是否合法规则*/
    private fun isValidIPv4(ip: String): Boolean {
        // Each octet is limited to 0–255. The trailing ".*" lets a port or path follow the
        // address.
        val ipRegex = "^(http(s)?:\\/\\/)?((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?).*".toRegex()
        return ipRegex.matches(ip)
    }
}
