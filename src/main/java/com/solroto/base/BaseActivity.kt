/*
 * Base screen that keeps the window fullscreen and awake, counts pending requests behind one
 * shared loading dialog, and turns server responses into pass or fail with error dialogs.
 * Subclasses can opt in to USB data: the screen then registers a receiver for USB broadcasts and
 * binds UsbService in onResume, and undoes both in onPause, so these calls must stay paired.
 * Readings from the service callback are parsed on the UI thread into AirlessBean rows and passed
 * to getAirlessDatas, which subclasses override. EventBus registration follows the same opt-in
 * pattern, from onCreate to onDestroy.
 */
package com.solroto.base

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import com.solroto.controller.IndexActivity
import com.solroto.dialog.LoadingDialog
import com.solroto.dialog.ToastDialog
import com.solroto.http.resp.AirlessBean
import com.solroto.http.resp.BaseResp
import com.solroto.utils.CommonUtils
import com.solroto.utils.UIUtils
import com.umeng.analytics.MobclickAgent
import felhr.ADV_Data.ADVData
import felhr.usbservice.ADV_Callback
import felhr.usbservice.UsbService
import org.greenrobot.eventbus.EventBus
import java.math.BigInteger

abstract class BaseActivity : AppCompatActivity() {

    val AIRLESS_TAG = "airless_tag"

    var loadingDialogCount: Int = 0         //是否正在显示加载框，此值主要用于，当同时请求多个接口，当接口全部请求返回则隐藏加载框，该值表示请求接口的个数
    /**
     * Set when the binding connects and cleared to null when the service disconnects; it stays
     * null until an opted-in onResume binds.
     */
    var usbService: UsbService? = null  //全局
    var loadingDialog: LoadingDialog? = null  //加载框

    /**
     * Holds the last raw list delivered by the service callback, unparsed; each delivery replaces
     * it.
     */
    var advDataList : List<ADVData>? =null



    /**
     * 文档里16进制的字符串->16进制->16进制转10进制
     */
    fun string16ToInt(string16:String,index:Int,size:Int):Int{

        var radix = 16
        // A blank or whitespace-only input returns 0. Otherwise the characters from index until
        // index+size are read as hex, e.g. ("1A2B", 0, 2) gives "1A", which is 26. A range past
        // the end throws StringIndexOutOfBoundsException, and non-hex characters throw
        // NumberFormatException.
        if (string16.trim().isNotEmpty()) {
            var tempString = string16.substring(index, index+size)
            return Integer.parseInt(tempString,radix)
        }
        return 0
    }

    /**
     * airless sdk
     */
    open fun getAirlessDatas(datas: MutableList<AirlessBean>) {}
    /**
     * Subclasses return true to receive USB data. The value is read in both onResume and onPause,
     * so it must not change between them, or unregisterReceiver and unbindService would run
     * without a matching register and bind.
     */
    open fun isUseAirlessSdk(): Boolean{
        return false
    }

    /**
     * EventBus
     */
    open fun isUseEventBus(): Boolean{
        // Read in onCreate and onDestroy; returning true registers this screen with the default
        // EventBus for its whole lifetime.
        return false
    }

    /**
     * 重要组件，这个是一个广播，监听USB连接   ADV>>USB>>APP
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Each listed action is logged and shown as a toast, and actions not listed are
            // ignored. Only USB_DEVICE_ATTACHED also sends a further USB_AD_ATTACHED broadcast.
            when (intent?.action) {
                "com.felhr.usbservice.USB_PERMISSION_GRANTED" -> {
                    CommonUtils.logI(AIRLESS_TAG, "ready")
                    UIUtils.showToast(this@BaseActivity, "ready")//Start Serial Connection
                }
                "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED" -> {
                    CommonUtils.logI(AIRLESS_TAG, "not granted")
                    UIUtils.showToast(this@BaseActivity, "not granted")//User not accepted usb device permissions
                }
                "android.hardware.usb.action.USB_DEVICE_ATTACHED" -> {
                    CommonUtils.logI(AIRLESS_TAG, "attached")
                    UIUtils.showToast(this@BaseActivity, "attached")
                    var adIntent = Intent("com.felhr.connectivityservices.USB_AD_ATTACHED")
                    sendBroadcast(adIntent)
                }
                "com.felhr.connectivityservices.USB_AD_STOP" -> {
                    CommonUtils.logI(AIRLESS_TAG, "stop")
                    UIUtils.showToast(this@BaseActivity, "stop")
                }
                "com.felhr.usbservice.USB_DISCONNECTED" -> {
                    CommonUtils.logI(AIRLESS_TAG, "disconnected") //usb disconnected           //Serial Connection close
                    UIUtils.showToast(this@BaseActivity, "disconnected")
                }
                "com.felhr.usbservice.USB_NOT_SUPPORTED" -> {
                    CommonUtils.logI(AIRLESS_TAG, "not supported")
                    UIUtils.showToast(this@BaseActivity, "not support")
                }
                "com.felhr.usbservice.NO_USB" -> {
                    CommonUtils.logI(AIRLESS_TAG, "ACTION_NO_USB")
                    UIUtils.showToast(this@BaseActivity, "ACTION_NO_USB")
                } // no usb
                "com.felhr.connectivityservices.USB_AD_READY" -> {
                    CommonUtils.logI(AIRLESS_TAG, "attached ready")
                    UIUtils.showToast(this@BaseActivity, "attach ready")
                }
            }
        }
    }
    //回调函数
    private val advCallback = object: ADV_Callback{
        // The raw list is stored first. Parsing and the subclass call are then posted to the UI
        // thread, so getAirlessDatas always runs on the main thread.
        override fun gotData_Callback(advDatas: java.util.ArrayList<ADVData>) {
            advDataList = advDatas
            runOnUiThread(object:Runnable{
                override fun run() {
                    var datas = mutableListOf<AirlessBean>()
                    var advDataListSize = advDatas.size
                    for (index in 0 until advDataListSize) {
                        var airlessBean = AirlessBean()
                        var advData = advDatas.get(index)

                        var advDataString = advData.ADVData
                        // The whole antenna id is parsed as hex, e.g. "0000FF" gives 255, then
                        // zero-padded to seven digits as "0000255".
                        var dv = string16ToInt(advData.antena_ID,0,advData.antena_ID.length)
                        var ms = 0
                        // info is the hex byte at characters 0–1 and hr is the byte at characters
                        // 14–15, so the ADV string must be at least 16 characters long or
                        // substring throws.
                        var info = string16ToInt(advDataString,0,2)
                        var hr = string16ToInt(advDataString,14,2)
                        airlessBean.dv = String.format("%07d", dv)
                        var idStr = advData.serialNo + advData.deviceNo
                        //判断的正则
                        val reg = Regex("^[A-Fa-f0-9]+$")
                        // The id must be non-empty hex; the regex rejects an empty string. It is
                        // read as a BigInteger, so ids above 7FFFFFFFFFFFFFFF keep their value.
                        if (reg.matches(idStr)) {
                            var id = idStr.toBigInteger(16)
                            // A zero id leaves the bean with only dv set. A positive id is printed
                            // in decimal and padded to seven digits, e.g. "1F" gives "0000031".
                            if (id > BigInteger.ZERO) {
                                airlessBean.id = String.format("%07d", id)
                                airlessBean.hr = hr.toString()
                                // pw is filled only when the first byte is 7 or 135; for any other
                                // value it stays unset.
                                if (info == 7 || info == 135) {
                                    ms = string16ToInt(advDataString,2,2)
                                    airlessBean.pw = ms.toString()
                                }
                            }
                        }
                        // Every reading yields a bean, including ones whose id failed the checks,
                        // so the list size always equals advDatas.size.
                        datas.add(airlessBean)
                    }
                    getAirlessDatas(datas)
                }
            })

        }

        override fun heart_beat_Callback() {
        }
    }
    //重要组件，绑定Usb服务
    private val usbConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The binder is cast to UsbService.UsbBinder, and advCallback is attached as soon as
            // the binding connects.
            usbService = (service as UsbService.UsbBinder).service
            usbService?.setAdvCallback(advCallback,true)
        }
        override fun onServiceDisconnected(name: ComponentName?) {
            usbService = null
        }
    }


    private fun setFilter() {
        val filter = IntentFilter()
        filter.addAction("com.felhr.usbservice.USB_PERMISSION_GRANTED")
        filter.addAction("com.felhr.usbservice.NO_USB")
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED")
        filter.addAction("com.felhr.connectivityservices.USB_AD_READY")
        filter.addAction("com.felhr.connectivityservices.USB_AD_STOP")
        filter.addAction("com.felhr.usbservice.USB_DISCONNECTED")
        filter.addAction("com.felhr.usbservice.USB_NOT_SUPPORTED")
        filter.addAction("com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED")
        // The filter covers exactly the eight actions handled in onReceive. It is registered on
        // every opted-in onResume, so onPause must unregister it before the next registration.
        registerReceiver(broadcastReceiver, filter)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var window = window
        //设置全屏、常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (isUseEventBus()) {
            EventBus.getDefault().register(this)
        }
    }

    private  fun showLoading(isStateLoss: Boolean) {
        // One LoadingDialog instance is created lazily and reused for every later show.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog()
        }
        if (loadingDialog != null) {
            // If its dialog is already on screen, the method returns, so a second show cannot
            // stack a duplicate.
            if (loadingDialog?.dialog != null && loadingDialog?.dialog?.isShowing!!) {
                return
            }
            // The state-loss variant shows at once and tolerates being called after
            // onSaveInstanceState, where plain show would throw IllegalStateException.
            if (isStateLoss) {
                loadingDialog?.showNowAllowingStateLoss(supportFragmentManager, LoadingDialog.TAG)
            } else {
                loadingDialog?.show(supportFragmentManager, LoadingDialog.TAG)
            }
        }
    }

    private fun hideLoading(isStateLoss: Boolean) {
        // Dismisses only when the dialog exists and is showing; otherwise the call does nothing.
        if (loadingDialog != null && loadingDialog?.dialog != null && loadingDialog?.dialog?.isShowing!!) {
            if (isStateLoss) {
                loadingDialog?.dismissAllowingStateLoss()
            } else {
                loadingDialog?.dismiss()
            }
        }
    }

    fun showAutoLoading(allowingStateLoss:Boolean=true) {
        // Each request adds one, and the dialog is shown only on the step from 0 to 1. For
        // example, three parallel calls show it once and leave the count at 3.
        loadingDialogCount++
        if (loadingDialogCount == 1) {
            showLoading(allowingStateLoss)
        }
    }

    fun hideAutoLoading(allowingStateLoss:Boolean=true) {
        // A hide with no request pending keeps the count at 0, which then also hides the dialog.
        if (loadingDialogCount <=0) {
            loadingDialogCount=0
        }else{
            // With a count of 3, three hides step it to 2, 1 and 0, and only the last one hides
            // the dialog.
            loadingDialogCount--
        }

        if (loadingDialogCount == 0) {
            hideLoading(allowingStateLoss)
        }
    }

    /**
     * 网络异常
     */
    fun showNetErrorDialog() {
        UIUtils.showToast(this@BaseActivity, "网络异常")
    }

    /**
     * Returns true only when the response exists and its code is "0". A null response runs
     * errorCallback, a network-error toast by default. Any other code returns false after showing
     * msg, or shows nothing when msg is null.
     */
    fun parseData(baseResp: BaseResp?, errorCallback:()->Unit = {showNetErrorDialog()},illegalCallback:(msg:String)->Unit ={msg-> UIUtils.showOneBtnDialog(supportFragmentManager, msg, "确定")}):Boolean{

            if (baseResp == null) {
                errorCallback.invoke()
                return false
            }else{
                if (baseResp.code != "0") {
                    var msg = baseResp.msg
                    if(msg != null) {
                        // An expired login clears the saved token and shows a dialog whose button
                        // opens IndexActivity; other errors go to illegalCallback, which by
                        // default shows a one-button dialog.
                        if (CommonUtils.isLoginStatusInvalid(baseResp)) {
                            CommonUtils.saveToken(this, "")
                            UIUtils.showOneBtnDialog(supportFragmentManager,msg, "确定",object:ToastDialog.ClickEvent{
                                override fun onClick() {
                                    startActivity(Intent(this@BaseActivity,IndexActivity::class.java))
                                }
                            })
                        } else {
                            illegalCallback.invoke(msg)
                        }
                    }
                    return false
                }
            return true
        }
    }

    private fun startService(service:Class<*> , serviceConnection:ServiceConnection, extras:Bundle?) {
        // The service is started explicitly only when UsbService reports it is not connected, and
        // only below Android O. Binding with BIND_AUTO_CREATE happens every time and creates the
        // service if needed.
        if (!UsbService.SERVICE_CONNECTED) {
            var startService =  Intent(this@BaseActivity, service)
            if (extras != null && !extras.isEmpty()) {
                val keys = extras.keySet()
                for (key in keys) {
                    // Each extra is copied with getString, so values that are not strings arrive
                    // as null.
                    val extra = extras.getString(key)
                    startService.putExtra(key, extra)
                }
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(startService)
            }
        }
        var bindingIntent =  Intent(this@BaseActivity, service)
        bindService(bindingIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onResume() {
        if ( isUseAirlessSdk() ) {
            setFilter()
            startService(UsbService::class.java, usbConnection, null)
        }
        super.onResume()
        // The analytics session is resumed here and paused in onPause, keeping the two calls
        // paired.
        MobclickAgent.onResume(this)
    }
    override fun onPause() {
        if ( isUseAirlessSdk() ) {
            unregisterReceiver(broadcastReceiver)
            unbindService(usbConnection)
        }
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if(isUseEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 隐藏虚拟按键
     */
    private fun hideBottomUIMenu() {
        // SDK 12–18 and SDK 19 and above take different paths; SDK 11 and below leave the system
        // UI unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            val v = this.window.decorView
            v.systemUiVisibility = View.GONE
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            val decorView = window.decorView
            // With IMMERSIVE_STICKY, a swipe reveals the bars only briefly, after which they hide
            // again.
            val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            decorView.systemUiVisibility = uiOptions
        }
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The flags are reapplied whenever focus returns, since showing the bars, for example
        // after a swipe or a dialog, may clear them.
        if (hasFocus) {
            window.decorView.systemUiVisibility=(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

}
