/*
 * Holds the results of three server calls (version check, start of display and logout) as LiveData
 * that a screen observes. Each load method posts its request through HttpUtils and writes the
 * response, or null from its second callback, into its own field. Because every field can receive
 * null, observers must handle that case, and a new load simply overwrites the previous value.
 */
package com.solroto.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.solroto.dialog.setbgdf.SetBgVM
import com.solroto.http.HttpUtils
import com.solroto.http.req.CheckAppVersionReq
import com.solroto.http.req.LogoutReq
import com.solroto.http.req.StartDisplayReq
import com.solroto.http.resp.CheckAppVersionResp
import com.solroto.http.resp.LogoutResp
import com.solroto.http.resp.StartDisplayResp
import com.solroto.utils.ConstantUtils

class MainVM : SetBgVM() {

    var dataLogoutResp = MutableLiveData<LogoutResp>()
    var dataStartDisplayResp = MutableLiveData<StartDisplayResp>()
    var dataCheckAppVersionWithPromptResp = MutableLiveData<CheckAppVersionResp>()

    fun loadCheckAppVersionWithPromptResp(req: CheckAppVersionReq) =
        HttpUtils.post(ConstantUtils.check_app_version, req, CheckAppVersionResp::class.java, {
            // Assigning value is LiveData's setValue, which must run on the main thread.
            dataCheckAppVersionWithPromptResp.value = it
        }, {
            dataCheckAppVersionWithPromptResp.value = null
        })

    fun loadStartDisplayResp(req: StartDisplayReq) =
        HttpUtils.post(ConstantUtils.start_display, req, StartDisplayResp::class.java, {
            dataStartDisplayResp.value = it
        }, {
            dataStartDisplayResp.value = null
        })

    fun loadLogoutResp(req: LogoutReq) =
        HttpUtils.post(ConstantUtils.logout, req, LogoutResp::class.java, {
            dataLogoutResp.value = it
        }, {
            dataLogoutResp.value = null
        })
}
