/*
 * Shows the login entry screen, which displays the app version and a device ID and skips ahead to
 * MainActivity whenever a non-empty token is stored. The token is checked in onCreate and again on
 * every later resume, so returning here while still logged in forwards to MainActivity again. A
 * version check goes through IndexVM, and a response that passes parseData is handed to
 * CommonUtils.handleGetVersion together with the progress dialog. The device ID starts from
 * storage and is replaced when the base class delivers a list whose first entry's dv differs. An
 * ExitApp event finishes the screen.
 */
package com.solroto.controller

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import com.solroto.R
import com.solroto.base.BaseActivity
import com.solroto.eventbus.ExitApp
import com.solroto.http.req.CheckAppVersionReq
import com.solroto.http.resp.AirlessBean
import com.solroto.utils.CommonUtils
import com.solroto.viewmodel.IndexVM
import kotlinx.android.synthetic.main.activity_index.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexActivity : BaseActivity() {
    lateinit var progressDialog: ProgressDialog
    lateinit var viewModel: IndexVM
    /**
     * Starts true, but onCreate sets it false, so it is true only from the second onResume onward.
     */
    var resumeOperation = true
    var deviceId = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index)
        judgeLogin()
        resumeOperation = false
        initViewModel()
        initView()
        // initView runs before initData because the version observer passes progressDialog to
        // handleGetVersion, and that field is only assigned in initView.
        initData()
    }

    override fun onResume() {
        super.onResume()
        // The first resume after onCreate skips the login check, which onCreate already did
        if (resumeOperation) {
            judgeLogin()
        } else {
            resumeOperation = true
        }
    }

    private fun judgeLogin() {
        val tk = CommonUtils.getToken(this)
        if (!tk.isNullOrEmpty()) {
            // This activity is not finished here, so it stays below MainActivity on the back
            // stack.
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    private fun initData() {
        httpCheckAppVersion()
    }

    private fun httpCheckAppVersion() {
        // MainActivity.httpCheckAppVersion sends the same request.
        viewModel.loadCheckAppVersionResp(CheckAppVersionReq("com.fitback.ileague"))
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(IndexVM::class.java)
        viewModel.dataCheckAppVersionResp.observe(this, Observer {
            // A response that fails parseData is dropped with no further handling here.
            if (!parseData(it)) {
                return@Observer
            }
            it?.let { it1 -> CommonUtils.handleGetVersion(this, supportFragmentManager, progressDialog, it1) }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        img_login.setOnClickListener {
            startActivity(Intent(this, QrCodeLoginActivity::class.java))
        }
        img_login.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                img_login.setImageResource(R.mipmap.league_login_btn_selected)
            } else {
                img_login.setImageResource(R.mipmap.league_login_btn_unselected)
            }
        }
        tv_version.text = "v${CommonUtils.getAppVersionName(this)}"
        progressDialog = ProgressDialog(this)
        CommonUtils.initProgressDialog(progressDialog)
        deviceId = CommonUtils.getDeviceId(this)
        tv_id.text = "ID:$deviceId"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ExitApp) {
        finish()
    }

    override fun getAirlessDatas(datas: MutableList<AirlessBean>) {
        // An empty list leaves the ID as it is. A matching dv skips both the UI update and the
        // save, so storage is written only when the ID changes.
        if(datas.isNotEmpty() && deviceId != datas[0].dv) {
            deviceId = datas[0].dv
            tv_id.text = "ID:$deviceId"
            CommonUtils.saveDeviceId(this, datas[0].dv)
        }
    }

    override fun isUseAirlessSdk(): Boolean {
        return true
    }

    override fun isUseEventBus(): Boolean {
        return true
    }
}
