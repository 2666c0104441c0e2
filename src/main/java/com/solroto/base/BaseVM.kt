/*
 * Base ViewModel that posts an app version check through HttpUtils and publishes the reply in
 * dataCheckAppVersionResp for observers.
 */
package com.solroto.base

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.solroto.http.HttpUtils
import com.solroto.http.req.CheckAppVersionReq
import com.solroto.http.resp.CheckAppVersionResp
import com.solroto.utils.ConstantUtils

open class BaseVM:ViewModel() {

    var dataCheckAppVersionResp = MutableLiveData<CheckAppVersionResp?>()

    fun loadCheckAppVersionResp(req: CheckAppVersionReq){
        HttpUtils.post(ConstantUtils.check_app_version, req, CheckAppVersionResp::class.java,{
            this.dataCheckAppVersionResp.value = it
        },{
            // On failure null is posted, so observers must treat null as a failed check.
            this.dataCheckAppVersionResp.value = null
        })

    }



}
