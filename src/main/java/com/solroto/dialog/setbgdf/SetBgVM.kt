/*
 * Holds the latest shop photo response for SetBgDF; loadSetBgResp posts the request through
 * HttpUtils and publishes either the parsed response or null, which the observer's parseData
 * treats as a network error.
 */
package com.solroto.dialog.setbgdf

import android.arch.lifecycle.MutableLiveData
import com.solroto.base.BaseVM
import com.solroto.http.HttpUtils
import com.solroto.http.req.GetShopPhotoListReq
import com.solroto.http.resp.GetShopPhotoListResp
import com.solroto.utils.ConstantUtils

open class SetBgVM : BaseVM(){
    var dataSetBgResp = MutableLiveData<GetShopPhotoListResp>()

    fun loadSetBgResp(req:GetShopPhotoListReq){
        HttpUtils.post(ConstantUtils.get_shop_photo_list,req,GetShopPhotoListResp::class.java,
        {dataSetBgResp.value = it}, {dataSetBgResp.value = null})
    }
}
