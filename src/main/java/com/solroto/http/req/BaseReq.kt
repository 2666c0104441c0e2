/*
 * Turns a request object into JSON, a URL query string or a string map by reflecting over every
 * member property, so each subclass's own fields and the five shared device fields below go out
 * together.
 */
package com.solroto.http.req

import android.os.Build
import com.google.gson.JsonObject
import com.solroto.utils.ConstantUtils
import java.net.URLEncoder
import kotlin.reflect.full.memberProperties

open class BaseReq(
    var app_channel: String = "应用宝",
    var app_version: String = ConstantUtils.VERSION_NAME,
    var os_type: String = "android",
    var os_version: String = Build.VERSION.SDK_INT.toString(),
    var device_uuid: String = ConstantUtils.UUID_STR
) {
    fun toJson(): String {
        val jsonObject = JsonObject()
        this::class.memberProperties.forEach {
            // Every value is written as a JSON string, empty ones included, unlike the two methods
            // below.
            jsonObject.addProperty(it.name, "${it.getter.call(this)}")
        }
        return jsonObject.toString()
    }

    // Builds a query string from all non-empty properties, values URL-encoded, leaving a trailing "&"
    fun toGetStr(): String {
        val sb = StringBuilder()
        sb.append("?")
        this::class.memberProperties.forEach {
            val item = "${it.getter.call(this)}"
            if (item.isNotEmpty()) {
                sb.append(it.name).append("=").append(URLEncoder.encode(item, "UTF-8")).append("&")
            }
        }
        return "$sb"
    }

    fun toGetMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        this::class.memberProperties.forEach {
            val item = "${it.getter.call(this)}"
            if (item.isNotEmpty()) {
                // Values stay unencoded here, unlike toGetStr; empty values are dropped the same
                // way.
                map[it.name] = item
            }
        }
        return map
    }
}
