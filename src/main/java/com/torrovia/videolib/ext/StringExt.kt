/*
 * String helpers for hex MD5 digests, JSON-object-to-map conversion, a non-empty callback and
 * stripping a URL fragment.
 */
package com.torrovia.videolib.ext

import org.json.JSONObject
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String.md5(): String {
    /**
     * 计算MD5值
     */
    fun bytesToHexString(bytes: ByteArray): String {
        var strBuilder = StringBuilder();
        bytes.forEach {
            // Masking with 0xFF turns signed bytes into 0..255, and single-digit values get a
            // leading 0, so each byte yields two hex chars and the digest yields 32.
            val temp: String = Integer.toHexString(it.toInt() and 0xFF)
            if (temp.length == 1) strBuilder.append("0")
            strBuilder.append(temp)
        }
        return strBuilder.toString();

    }

    try {
        // 创建具有指定算法名称的摘要
        val md = MessageDigest.getInstance("MD5");
        // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
        md.update(this.toByteArray())
        val byteArray = md.digest()
        return bytesToHexString(byteArray)
    } catch (e: NoSuchAlgorithmException) {
        // If MD5 is unavailable, the decimal hashCode is returned, which is not a 32-char hex
        // string.
        return this.hashCode().toString();
    }
}

fun String.ifNotEmpty(doSomeThing:() -> Unit){
    if(this.isNotEmpty()){
        doSomeThing()
    }
}

fun String.jsonToMap(): MutableMap<String, String>? {
    return try {
        // 将JSON字符串转换为JSONObject对象
        val jsonObject = JSONObject(this)

        // 创建一个空的MutableMap对象
        val resultMap = mutableMapOf<String, String>()

        // 遍历JSONObject的键和值，将其添加到MutableMap中
        jsonObject.keys().forEach { key ->
            val value = jsonObject.optString(key)
            // Keys whose optString is empty are left out, so the map can hold fewer entries than
            // the JSON object.
            if (value.isNotEmpty()) {
                resultMap[key] = value
            }
        }

        // 返回结果MutableMap
        resultMap
    } catch (e: Exception) {
        // 如果解析异常，返回null
        null
    }
}

fun String.removeUrlFragment(): String {
    val index = this.indexOf("#")
    return if (index != -1) {
        this.substring(0, index)
    } else {
        this
    }
}
