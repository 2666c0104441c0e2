/*
 * Builds OkHttp requests against ConstantUtils.BASE_URL and executes them synchronously, returning
 * the response body as a string. get appends req.toGetStr() to the path; post and postJson send a
 * body with the UTF-8 JSON media type. All three go through getStrRes, which logs the URL and body
 * and turns any exception into an empty string. Calls block, so callers run them off the main
 * thread, as HttpUtils does.
 */
package com.solroto.http

import com.solroto.http.req.BaseReq
import com.solroto.utils.CommonUtils
import com.solroto.utils.ConstantUtils

import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

object OkHttpManager {

    var TAG = "OkHttpManager"
    /**
     * Shared default client with a 30-second connect timeout, used when no client is passed.
     */
    var client = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build()
    var JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")

    fun get(url: String, req: BaseReq, myClient : OkHttpClient = client): String? {
        CommonUtils.logI(TAG, "GET")
        val request = getBuilder(url + req.toGetStr()).build()
        return getStrRes(request, myClient)
    }

    fun post(url: String, req: BaseReq, myClient : OkHttpClient = client): String? {
        CommonUtils.logI(TAG, "POST")
        val body = getBody(req.toJson())
        val request = getBuilder(url).post(body).build()
        return getStrRes(request, myClient)
    }

    fun postJson(url: String, reqJSon: String, myClient : OkHttpClient = client): String? {
        CommonUtils.logI(TAG, "POST JSON")
        val body = getBody(reqJSon)
        val request = getBuilder(url).post(body).build()
        return getStrRes(request, myClient)
    }

    private fun getBuilder(url: String): Request.Builder {
        val builder = Request.Builder()
        // url is appended to BASE_URL with no separator added, so "a/b" becomes BASE_URL + "a/b".
        builder.url(ConstantUtils.BASE_URL + url)
        return builder
    }

    private fun getBody(json: String): RequestBody {
        CommonUtils.logI(TAG, json)
        val body = RequestBody.create(JSON, json)
        return body
    }

    private fun getStrRes(request: Request, myClient: OkHttpClient): String? {
        CommonUtils.logI(TAG, request.url().toString())
        try {
            // A missing body gives null; any thrown exception gives "" instead.
            val strRes = myClient.newCall(request).execute().body()?.string()
            CommonUtils.logI(TAG, strRes)
            return strRes
        } catch (e: Exception) {
            return ""
        }


    }

}
