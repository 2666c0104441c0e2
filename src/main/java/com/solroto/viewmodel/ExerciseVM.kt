/*
 * Runs three network calls and publishes each parsed response into its own LiveData for observers.
 * The student list and heart-rate upload post a ready JSON string, and finish-display posts a
 * request object. On failure the LiveData gets null, so observers must handle null.
 */
package com.solroto.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.solroto.dialog.setbgdf.SetBgVM
import com.solroto.http.HttpUtils
import com.solroto.http.req.FinishDisplayReq
import com.solroto.http.resp.FinishDisplayResp
import com.solroto.http.resp.GetStudentListResp
import com.solroto.http.resp.UploadTraingResp
import com.solroto.utils.ConstantUtils

class ExerciseVM : SetBgVM() {
    var dataGetStudentListResp = MutableLiveData<GetStudentListResp>()
    var dataUploadHeartRateResp = MutableLiveData<UploadTraingResp>()
    var dataFinishDisplayResp = MutableLiveData<FinishDisplayResp>()

    fun loadGetStudentListResp(reqJson: String) {
        // The value is set, not posted, so HttpUtils must invoke these callbacks on the main
        // thread.
        HttpUtils.postJson(ConstantUtils.get_miracast_student_list, reqJson, GetStudentListResp::class.java, { dataGetStudentListResp.value = it }, { dataGetStudentListResp.value = null })
    }

    fun loadUploadHeartRateResp(reqJson: String) {
        HttpUtils.postJson(ConstantUtils.upload_training_hr, reqJson, UploadTraingResp::class.java, { dataUploadHeartRateResp.value = it }, { dataUploadHeartRateResp.value = null })
    }

    fun loadFinishDisplayResp(req: FinishDisplayReq) {
        HttpUtils.post(ConstantUtils.finish_display, req, FinishDisplayResp::class.java, { dataFinishDisplayResp.value = it }, { dataFinishDisplayResp.value = null })
    }
}
