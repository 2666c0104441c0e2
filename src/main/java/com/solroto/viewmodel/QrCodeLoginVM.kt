/*
 * Drives QR-code login: one call fetches a login QR code, another fetches it again for a refresh,
 * and a third submits the login request. Each writes the response, or null from its second
 * callback, into its own LiveData. The two QR loads hit the same endpoint with the same request
 * type and differ only in the field they fill, so observers can tell the first code from a
 * refreshed one.
 */
package com.solroto.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.solroto.base.BaseVM
import com.solroto.http.HttpUtils
import com.solroto.http.req.GetLoginQrCodeReq
import com.solroto.http.req.LoginReq
import com.solroto.http.resp.GetLoginQrCodeResp
import com.solroto.http.resp.LoginResp
import com.solroto.utils.ConstantUtils

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class QrCodeLoginVM : BaseVM() {
    var dataGetLoginQrResp = MutableLiveData<GetLoginQrCodeResp>()
    var dataGetRefreshLoginQrResp = MutableLiveData<GetLoginQrCodeResp>()
    var dataLoginResp = MutableLiveData<LoginResp>()

    fun loadGetLoginQrResp(req: GetLoginQrCodeReq) =
        HttpUtils.post(ConstantUtils.get_login_qrcode, req, GetLoginQrCodeResp::class.java, {
            dataGetLoginQrResp.value = it
        }, {
            dataGetLoginQrResp.value = null
        })

    fun loadGetRefreshLoginQrResp(req: GetLoginQrCodeReq) =
        HttpUtils.post(ConstantUtils.get_login_qrcode, req, GetLoginQrCodeResp::class.java, {
            dataGetRefreshLoginQrResp.value = it
        }, {
            dataGetRefreshLoginQrResp.value = null
        })

    // Login polling uses its own client with 30 s timeouts
    fun loadLoginResp(req: LoginReq) =
        HttpUtils.post(ConstantUtils.qrcode_login, req, LoginResp::class.java, {
            dataLoginResp.value = it
        }, {
            // A new client is built on every call rather than reused.
            dataLoginResp.value = null
        }, OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build())
}
