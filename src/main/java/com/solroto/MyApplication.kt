/*
 * Application subclass that, when the process starts, sets up Umeng analytics and then fills
 * shared ConstantUtils fields with the app version name and a device id that persists across
 * launches. MultiDex is installed in attachBaseContext, which Android calls before onCreate, so
 * the extra dex files are loaded before any of this setup code runs.
 */
package com.solroto

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import android.text.TextUtils

import com.solroto.utils.CommonUtils
import com.solroto.utils.ConstantUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        initUmeng()
        initData()
    }

    private fun initUmeng() {
        UMConfigure.init(
            this, "YOUR_UMENG_APP_KEY"
            , "channel"
            , 0, null
        ) //第一个参数是上下文，第二个参数是您的appkey，第三个参数是您的渠道名，最后一个参数为null
        // Sets the analytics scenario to the normal type for this context.
        MobclickAgent.setScenarioType(
            applicationContext,
            MobclickAgent.EScenarioType.E_UM_NORMAL
        );
    }

    private fun initData() {
        ConstantUtils.VERSION_NAME = CommonUtils.getAppVersionName(this)
        // When no device id is stored, a new one is generated and saved, so every later launch
        // reads back the same value.
        if (TextUtils.isEmpty(CommonUtils.getDeviceUUID(this))) {
            ConstantUtils.UUID_STR = CommonUtils.getUUID()
            CommonUtils.saveDeviceUUID(this, ConstantUtils.UUID_STR)
        } else {
            ConstantUtils.UUID_STR = CommonUtils.getDeviceUUID(this)
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
