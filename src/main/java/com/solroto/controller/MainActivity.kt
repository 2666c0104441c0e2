/*
 * Runs the logged-in home screen. onCreate registers MainVM LiveData observers, then requests the
 * shop photo list and a version check, and restarts the display session if a stored exercise flag
 * is non-empty. Each observer acts only when parseData accepts the response, and observers whose
 * request showed the loading indicator hide it again. Two focusable mode cards grow when focused.
 * The first card starts a display session that opens ExerciseActivity, and the second only shows a
 * toast. Logging out clears the token and finishes the screen. The settings dialog starts a
 * prompted version check or opens the background picker, whose ChangeBg event sets the background.
 * Pressing back twice within 2000 ms posts ExitApp so IndexActivity closes too.
 */
package com.solroto.controller

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.solroto.R
import com.solroto.base.BaseActivity
import com.solroto.dialog.SettingDialog
import com.solroto.dialog.TipsDialog
import com.solroto.dialog.setbgdf.SetBgDF
import com.solroto.eventbus.ChangeBg
import com.solroto.eventbus.ExitApp
import com.solroto.http.req.CheckAppVersionReq
import com.solroto.http.req.GetShopPhotoListReq
import com.solroto.http.req.LogoutReq
import com.solroto.http.req.StartDisplayReq
import com.solroto.utils.CommonUtils
import com.solroto.utils.ConstantUtils
import com.solroto.utils.UIUtils
import com.solroto.viewmodel.MainVM
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

const val TAG = "MainActivity"

class MainActivity : BaseActivity() {

    override fun isUseEventBus(): Boolean {
        return true
    }

    /**
     * Time in milliseconds of the last back press that showed the exit prompt. Because it starts
     * at 0, the first press always prompts.
     */
    var mExitTime: Long = 0

    lateinit var viewModel: MainVM

    lateinit var progressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initViewModel()
        initView()
        loadData()
    }

    private fun loadData() {
        httpLoadImg(GetShopPhotoListReq(CommonUtils.getToken(this), "0", "10"))
        httpCheckAppVersion()

        // The flag is saved as "isIn" when a display session starts, so a non-empty value resumes
        // that session on launch.
        if (CommonUtils.getIsInExercise(this).isNotEmpty()) {
            httpStartDisplay()
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MainVM::class.java)

        // This is the version check started from the settings dialog. It hides the loading
        // indicator shown by httpCheckAppVersionWithPrompt.
        viewModel.dataCheckAppVersionWithPromptResp.observe(this, Observer {
            hideAutoLoading()

            if (parseData(it) && it != null) {
                // An update_type of "0" hides the update dot, and any other value shows it. The
                // dot's state is later passed to SettingDialog as displayDot.
                if (it.data.update_type != "0") {
                    dot.visibility = View.VISIBLE
                } else {
                    dot.visibility = View.GONE
                }
                CommonUtils.handleGetVersionWithPromptWhenNoUpgrade(this, supportFragmentManager, progressDialog, it)
            }
        })

        // This is the silent check from loadData. It does not call hideAutoLoading, because
        // httpCheckAppVersion never shows the indicator.
        viewModel.dataCheckAppVersionResp.observe(this, Observer {
            if (parseData(it) && it != null) {

                if (it.data.update_type != "0") {
                    dot.visibility = View.VISIBLE
                } else {
                    dot.visibility = View.GONE
                }

                CommonUtils.handleGetVersion(
                    this,
                    supportFragmentManager,
                    progressDialog,
                    it
                )

            }
        })

        viewModel.dataStartDisplayResp.observe(this, Observer {
            hideAutoLoading()
            if (parseData(it) && it != null) {
                val intent = Intent(this, ExerciseActivity::class.java)
                intent.putExtra(ConstantUtils.QRCODE_DATA_STR, it.data.quick_join_qrcode_data)
                // bgUrl is still "" unless a stored background matched the photo list or a
                // ChangeBg event set it.
                intent.putExtra(ConstantUtils.BG_URL, bgUrl)
                startActivity(intent)
                // Setting this flag makes the next launch restart the session through loadData.
                CommonUtils.saveIsInExercise(this, "isIn")
            }
        })

        viewModel.dataLogoutResp.observe(this, Observer {
            hideAutoLoading()
            if (parseData(it)) {
                // If IndexActivity is underneath, its onResume now finds the token empty and stays
                // on the login screen.
                CommonUtils.saveToken(this, "")
                finish()
            }
        })

        viewModel.dataSetBgResp.observe(this, Observer {
            hideAutoLoading()

            if (parseData(it) && it != null) {
                // The stored background is applied only if its URL appears among the fetched photo
                // URLs. Otherwise the bundled default is shown and bgUrl keeps its previous value.
                val photoList = it.data.rows.map { it.photo_url }
                if (photoList.any { it == CommonUtils.getImgBg(this) }) {
                    bgUrl = CommonUtils.getImgBg(this)
                    CommonUtils.setUrlToImg(this, CommonUtils.getImgBg(this), imageView = img_bg)
                } else {
                    img_bg.setImageResource(R.mipmap.league_bg_qrcode)
                }

            }
        })

    }

    private fun httpLoadImg(req: GetShopPhotoListReq) {
        showAutoLoading()
        viewModel.loadSetBgResp(req)
    }

    private fun initView() {

        img_mode1.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // bringToFront raises the card above its sibling, and updateViewLayout re-applies
                // its layout params, so the card enlarged to 110% is drawn over the other card.
                img_mode1.bringToFront()
                expandScale(img_mode1)
                clayout_card.updateViewLayout(img_mode1, img_mode1.layoutParams)
            } else {
                reduceScale(img_mode1)
            }

        }

        img_mode2.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                img_mode2.bringToFront()
                expandScale(img_mode2)
                clayout_card.updateViewLayout(img_mode2, img_mode2.layoutParams)
            } else {
                reduceScale(img_mode2)
            }
        }

        img_mode1.setOnClickListener {
            httpStartDisplay()
        }

        img_mode2.setOnClickListener {
            UIUtils.showToast(this,"敬请期待...")
        }

        clayout_change_account.setOnClickListener {
            // Only the right button logs out. The left button does nothing.
            UIUtils.showTwoBtnDialog(supportFragmentManager, "确定要退出登录吗？", clickEvent = object : TipsDialog.ClickEvent {
                override fun clickRight() {
                    httpLogout()
                }

                override fun clickLeft() {}
            })
        }

        clayout_setting.setOnClickListener {
            SettingDialog().apply {
                displayDot = this@MainActivity.dot.visibility == View.VISIBLE
                clickEvent = object : SettingDialog.ClickEvent {
                    override fun clickRight() {
                        httpCheckAppVersionWithPrompt()
                    }

                    override fun clickLeft() {
                        SetBgDF().show(supportFragmentManager, "SetBgDF")
                    }
                }
            }.show(supportFragmentManager, "SettingDF")

        }

        progressDialog = ProgressDialog(this)
        CommonUtils.initProgressDialog(progressDialog)

        tv_name.text = CommonUtils.getShopName(this)

        // Initial focus goes to the first card, so its focus listener enlarges it right away.
        img_mode1.requestFocus()
    }

    private fun httpCheckAppVersion() {
        viewModel.loadCheckAppVersionResp(CheckAppVersionReq("com.fitback.ileague"))
    }

    fun httpCheckAppVersionWithPrompt() {
        showAutoLoading()
        viewModel.loadCheckAppVersionWithPromptResp(CheckAppVersionReq("com.fitback.ileague"))
    }

    override fun onResume() {
        super.onResume()
        // The ID is re-read on every resume, so an ID that IndexActivity.getAirlessDatas saved is
        // shown here.
        tv_id.text = "ID:" + CommonUtils.getDeviceId(this)
    }

    fun httpLogout() {
        showAutoLoading()
        viewModel.loadLogoutResp(LogoutReq(CommonUtils.getToken(this)))
    }

    private fun httpStartDisplay() {
        showAutoLoading()
        viewModel.loadStartDisplayResp(StartDisplayReq("0", CommonUtils.getToken(this), "0"))
    }

    var bgUrl = ""

    /**
     * Both animators start from the fixed value 1 and reduceScale starts from 1.1, so a focus
     * change during the 200 ms animation makes the scale jump to the new start value.
     */
    private fun expandScale(img: ImageView) {
        val animator1 = ObjectAnimator.ofFloat(img, "scaleX", 1F, 1.1F)
        val animator2 = ObjectAnimator.ofFloat(img, "scaleY", 1F, 1.1F)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator1, animator2)
        animatorSet.duration = 200
        animatorSet.start()

    }

    private fun reduceScale(img: ImageView) {
        val animator1 = ObjectAnimator.ofFloat(img, "scaleX", 1.1F, 1F)
        val animator2 = ObjectAnimator.ofFloat(img, "scaleY", 1.1F, 1F)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator1, animator2)
        animatorSet.duration = 200
        animatorSet.start()
    }

    override fun onBackPressed() {
        // Example: mExitTime is 0 and back is pressed at t=10000. Since 10000 > 2000, the prompt
        // shows and mExitTime becomes 10000. A press at t=11500 gives 1500, which is not above
        // 2000, so ExitApp is posted and the screen finishes.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            mExitTime = System.currentTimeMillis()
            UIUtils.showToast(this, "请再次点击退出应用")
        } else {
            // IndexActivity subscribes to ExitApp and finishes itself on it.
            EventBus.getDefault().post(ExitApp())
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChangeBg) {

        // Position 0 selects the bundled default image. Any other position loads the event's photo
        // URL, while bgUrl is read from the stored background setting.
        if (event.position == 0) {
            img_bg.setImageResource(R.mipmap.league_bg_qrcode)
        } else {
            CommonUtils.setUrlToImg(this, event.photo.photo_url, imageView = img_bg)
            bgUrl = CommonUtils.getImgBg(this)
        }
    }
}
