/*
 * URL-encodes a tag as UTF-8, so a space becomes '+'.
 */
package com.torrovia.wall

import java.net.URLEncoder

class EncodeTag(private val tag:String) {

    suspend operator fun invoke():String{
        return URLEncoder.encode(tag, "UTF-8")
    }

}
