/*
 * Shows a login QR code built from a device identifier and keeps requesting login until the server
 * returns shop credentials, then opens MainActivity. Requests go through QrCodeLoginVM, and
 * results come back through three observed LiveData fields, so control runs from request to
 * observer to the next request. Each issued code starts an Rx timer that greys the code out when
 * it expires, and tapping the disabled overlay asks for a fresh code. The displayed device ID can
 * be replaced by values arriving in getAirlessDatas.
 */
package com.solroto.controller

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.solroto.R
import com.solroto.base.BaseActivity
import com.solroto.http.req.GetLoginQrCodeReq
import com.solroto.http.req.LoginReq
import com.solroto.http.resp.AirlessBean
import com.solroto.http.resp.LoginResp
import com.solroto.utils.CommonUtils
import com.solroto.utils.QrCodeUtil
import com.solroto.utils.UIUtils
import com.solroto.viewmodel.QrCodeLoginVM

import java.math.BigDecimal
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_qr_code_login.*

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class QrCodeLoginActivity : BaseActivity() {
    lateinit var viewModel: QrCodeLoginVM
    /**
     * Seconds until the current code expires, computed as the server's expiry time minus its
     * current time; null until the first code arrives.
     */
    var expiredInterval: BigDecimal? = null
    /**
     * Pending expiry timer, kept so onDestroy can cancel it.
     */
    var subscription: Subscription?= null
    var qrCodeStr = ""
    var miracastId = ""
    var miracastUUID = ""
    /**
     * Requested validity, sent as a string with every code request, both the first one and each
     * refresh.
     */
    var validTime = "600"
    var deviceId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code_login)
        initViewModel()
        initView()
        initData()
    }

    private fun initData() {
        miracastUUID = CommonUtils.getDeviceId(this)
        // Without a device identifier no code can be requested, so the screen stops at the toast.
        if(miracastUUID.isEmpty()){
            UIUtils.showToast(this, "请检查是否已插入天线设备和开启心率器")
            return
        }
        httpGetLoginQrCode(GetLoginQrCodeReq(miracastUUID, validTime))
    }

    private fun httpGetLoginQrCode(req: GetLoginQrCodeReq) {
        showAutoLoading()
        viewModel.loadGetLoginQrResp(req)
    }

    private fun httpGetRefreshLoginQrCode(req: GetLoginQrCodeReq) {
        showAutoLoading()
        viewModel.loadGetRefreshLoginQrResp(req)
    }

    private fun httpLogin(req: LoginReq) {
        viewModel.loadLoginResp(req)
    }

    /**
     * Swaps between the live code and the expired overlay; INVISIBLE keeps each hidden view's
     * layout space.
     */
    private fun setDisabledStatus(disabled: Boolean) {
        if (disabled) {
            clayout_qrcode_disabled.visibility = View.VISIBLE
            tv_qrcode_tips.visibility = View.INVISIBLE
            img_qrcode.visibility = View.INVISIBLE
        } else {
            clayout_qrcode_disabled.visibility = View.INVISIBLE
            tv_qrcode_tips.visibility = View.VISIBLE
            img_qrcode.visibility = View.VISIBLE
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(QrCodeLoginVM::class.java)
        viewModel.dataGetRefreshLoginQrResp.observe(this, Observer {
            hideAutoLoading()
            if (parseData(it)) {
                setDisabledStatus(false)
                // The encoded payload is "login|", then the miracast id, a pipe, and the code
                // data.
                img_qrcode.setImageBitmap(QrCodeUtil.createQRCode("login|${it!!.data.miracast_id}|${it.data.qrcode_data}"))
                // Both times are parsed as decimals before subtracting; for expiry 1000 and
                // current 400, the code lives 600 seconds.
                expiredInterval = (BigDecimal(it.data.expiry_time)).subtract(BigDecimal(it.data.current_time))
                startExpiredCounting()
                qrCodeStr = it.data.qrcode_data
                miracastId = it.data.miracast_id
                CommonUtils.saveId(this@QrCodeLoginActivity, miracastId)
            }
        })

        viewModel.dataGetLoginQrResp.observe(this, Observer {
            hideAutoLoading()
            if (parseData(it)) {
                setDisabledStatus(false)
                img_qrcode.setImageBitmap(QrCodeUtil.createQRCode("login|${it!!.data.miracast_id}|${it.data.qrcode_data}"))
                expiredInterval = (BigDecimal(it.data.expiry_time)).subtract(BigDecimal(it.data.current_time))
                startExpiredCounting()
                qrCodeStr = it.data.qrcode_data
                miracastId = it.data.miracast_id
                CommonUtils.saveId(this@QrCodeLoginActivity, miracastId)
                // Only this observer starts the login request; the refresh observer just updates
                // qrCodeStr and miracastId, which later retries read.
                httpLogin(LoginReq(miracastId, qrCodeStr))
            }
        })

        viewModel.dataLoginResp.observe(this, Observer {
            // Empty handlers are passed to parseData, so a failed response is handled only by the
            // else branch.
            if (parseData(it, {}, {})) {
                saveLoginInfo(it!!)
                startActivity(Intent(this@QrCodeLoginActivity, MainActivity::class.java))
                finish()
            } else {
                // Retry the login request until it succeeds
                httpLogin(LoginReq(miracastId, qrCodeStr))
            }
        })
    }

    private fun saveLoginInfo(it: LoginResp) {
        CommonUtils.saveShopId(this, it.data.shop_id)
        CommonUtils.saveShopName(this, it.data.shop_name)
        CommonUtils.saveToken(this, it.data.token)
    }

    private fun startExpiredCounting() {
        expiredInterval?.let {
            // toLong drops any fraction, so an interval of 599.7 fires after 599 seconds.
            subscription = Observable.timer(it.toLong(), TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Long> {
                    override fun call(t: Long?) {
                        setDisabledStatus(true)
                        // Focus moves to the overlay so its refresh click can be triggered by key
                        // input without navigating to it first.
                        clayout_qrcode_disabled.requestFocus()
                    }
                })
        }
    }

    private fun initView() {
        clayout_qrcode_disabled.setOnClickListener {
            httpGetRefreshLoginQrCode(GetLoginQrCodeReq(miracastUUID, validTime))
        }
        // Starts with the code area visible before any code has loaded.
        setDisabledStatus(false)
        deviceId= CommonUtils.getDeviceId(this)
        tv_id.text="ID:"+deviceId
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the most recent timer is held here, so only that one is cancelled.
        subscription?.let {
            if(!it.isUnsubscribed) it.unsubscribe()
        }
    }

    override fun isUseAirlessSdk(): Boolean {
        return true
    }

    override fun getAirlessDatas(datas: MutableList<AirlessBean>) {
        // Only the first entry is used, and the label and stored id change only when its dv
        // differs from the current deviceId.
        if (datas.isNotEmpty()&&deviceId!=datas[0].dv){
            deviceId=datas[0].dv
            tv_id.text="ID:"+deviceId
            CommonUtils.saveDeviceId(this,datas[0].dv)

        }
    }

}
