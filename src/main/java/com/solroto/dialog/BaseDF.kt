/*
 * Gives dialog fragments a counted loading indicator and a shared check of server responses.
 * showAutoLoading and hideAutoLoading share loadingDialogCount, so overlapping requests show a
 * single LoadingDialog. It appears on the first show and closes only when every show has been
 * matched by a hide. parseData turns a BaseResp into a success flag. It sends a null response to
 * errorCallback, and sends a failure with a message either to a login-expired dialog that opens
 * IndexActivity or to illegalCallback.
 */
package com.solroto.dialog

import android.content.Intent
import android.support.v4.app.DialogFragment
import com.solroto.controller.IndexActivity
import com.solroto.http.resp.BaseResp
import com.solroto.utils.CommonUtils
import com.solroto.utils.UIUtils

open class BaseDF : DialogFragment() {
    var loadingDialog: LoadingDialog? = null
    var loadingDialogCount = 0

    /**
     * Creates the LoadingDialog on first use and reuses it, returning early while its dialog is
     * already visible.
     */
    private fun showLoading(allowingStateLoss: Boolean) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog()
        }
        loadingDialog?.apply {
            if (dialog?.isShowing == true) {
                return
            }
            if (allowingStateLoss) {
                // The state-loss variant lets the indicator be shown even after the host has saved
                // its state.
                this.showNowAllowingStateLoss(this@BaseDF.childFragmentManager, LoadingDialog.TAG)
            } else {
                this.show(this@BaseDF.childFragmentManager, LoadingDialog.TAG)
            }
        }
    }

    private fun hideLoading(allowingStateLoss: Boolean) {
        loadingDialog?.apply {
            if (this.dialog != null && this.dialog!!.isShowing) {
                if (allowingStateLoss) {
                    this.dismissAllowingStateLoss()
                } else {
                    this.dismiss()
                }
            }
        }
    }

    fun showAutoLoading(allowingStateLoss: Boolean = true) {
        // Only the step from 0 to 1 shows the dialog; for example, two calls give a count of 2 and
        // one visible dialog, and two hides are then needed to close it.
        loadingDialogCount++
        if (loadingDialogCount == 1) {
            showLoading(allowingStateLoss)
        }
    }

    fun hideAutoLoading(allowingStateLoss: Boolean = true) {
        // A hide with no request pending keeps the count at 0 and hides.
        if (loadingDialogCount <= 0) {
            loadingDialogCount = 0
        } else {
            loadingDialogCount--
        }
        if (loadingDialogCount == 0) {
            hideLoading(allowingStateLoss)
        }
    }

    /**
     * 网络异常时的回调
     */
    private fun showNetErrorDialog() {
        UIUtils.showToast(context!!,"网络异常")
    }

    fun parseData(baseResp: BaseResp?, errorCallback: () -> Unit = ::showNetErrorDialog, illegalCallback: (msg: String) -> Unit =
            {msg ->
                UIUtils.showOneBtnDialog(childFragmentManager, msg,"确定")
            }):Boolean{
        return baseResp?.let {
            // Returns true only for code "0"; a non-zero code whose msg is null returns false
            // without calling either callback.
            if(it.code=="0"){
                //请求成功
                return true
            }else if(baseResp.msg!=null) {
                //应用层抛出限制提示
                if (CommonUtils.isLoginStatusInvalid(baseResp)) {
                    // Overwrites the saved token before the dialog offers to restart from
                    // IndexActivity.
                    CommonUtils.saveToken(context!!, "")
                    UIUtils.showOneBtnDialog(
                        childFragmentManager,
                        baseResp.msg!!,
                        "确定",
                        object : ToastDialog.ClickEvent {
                            override fun onClick() {
                                startActivity(Intent(activity, IndexActivity::class.java))
                            }
                        })
                } else {
                    illegalCallback(baseResp.msg!!)
                }
            }
            false
        } ?: run {
            errorCallback()
            return false
        }
    }
}
