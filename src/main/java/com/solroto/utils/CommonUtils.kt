/*
 * Bundles shared helpers for the app: dp/px conversion, date and number formatting, string values
 * kept in the private "SP" preferences file, heart-rate smoothing for display, Glide image
 * loading, and the in-app upgrade flow. The upgrade path runs handleGetVersion or
 * handleGetVersionWithPromptWhenNoUpgrade, then selectableUpgrade or forceUpgrade, then upgrade,
 * downFile and installAPK. The version the user declines is stored under LATEST_VERSION_FLAG, and
 * handleGetVersion reads it back to skip that version. The ProgressDialog passed through the
 * upgrade calls is shown by upgrade and updated from download callbacks, so it should be set up
 * with initProgressDialog first.
 */
package com.solroto.utils

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.content.FileProvider
import android.util.DisplayMetrics
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solroto.R
import com.solroto.dialog.TipsDialog
import com.solroto.dialog.ToastDialog
import com.solroto.http.resp.BaseResp
import com.solroto.http.resp.CheckAppVersionResp
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID

import org.jetbrains.anko.doAsync

object CommonUtils {
    /**
     * Keys in the "SP" preferences file; each save/get pair below reads and writes one of them.
     * Changing a key's text, or reassigning these vars, leaves values stored under the old key
     * unreachable.
     */
    val ID = "id"
    var DEVICE_ID = "device_id"
    var SHOP_ID = "shop_id"
    var SHOP_NAME = "shop_name"
    var TOKEN = "token"
    var LATEST_VERSION_FLAG = "latest_version_flag"
    var DEVICE_UUID = "uuid"
    var IMG_BG = "img_bg"
    var IS_IN_EXERCISE = "is_in_exercise"

    /**
     * Multiplies by density and adds 0.5 before truncating, which rounds to the nearest pixel: 3dp
     * at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Inverse of dip2px with the same rounding: 5px at density 1.5 gives 3.33 + 0.5, so 3.
     */
    fun px2dip(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * The returned Calendar uses the fixed GMT+08:00 zone whatever the device zone is.
     */
    fun initCalendar(): Calendar {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"))
    }

    /**
     * Days use the same zero-padding as months.
     */
    fun getFormatDay(day: Int): String {
        return getFormatMonth(day)
    }

    /**
     * Pads to two characters: 7 becomes "07", while 12 stays "12". A negative value such as -5 is
     * already two characters, so it stays "-5".
     */
    fun getFormatMonth(month: Int): String {
        var formatMonth = month.toString()
        if (formatMonth.length < 2) {
            formatMonth = "0$formatMonth"
        }
        return formatMonth
    }

    /**
     * Parses in the device's default time zone, not the zone of initCalendar. Text that does not
     * match the pattern makes parse throw ParseException. stampToDate is the reverse conversion.
     */
    fun dateToStamp(s: String): Long {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = simpleDateFormat.parse(s)
        return date.time
    }

    /**
     * Returns an empty string if the package lookup throws.
     */
    fun getAppVersionName(context: Context): String {
        var versionName = ""
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: Exception) {

        }
        return versionName
    }

    fun getMacAddress(context: Application): String {
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val info = wifi!!.connectionInfo
        return info.macAddress
    }

    /**
     * Yields 32 hex characters, because the dashes of the standard UUID text are removed.
     */
    fun getUUID(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }

    /**
     * commit writes synchronously and blocks the calling thread until the value is stored.
     */
    fun saveCommonStr(context: Context, key: String, value: String) {
        val sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE)
        val spEditor = sp.edit()
        spEditor.putString(key, value)
        spEditor.commit()
    }

    /**
     * Reads from the same "SP" file that saveCommonStr writes, with an empty string as the default
     * for a missing key.
     */
    fun getCommonStr(context: Context, key: String): String {
        val sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE)
        return sp.getString(key, "")
    }

    fun saveId(context: Context, id: String) {
        saveCommonStr(context, ID, id)
    }

    fun getId(context: Context): String {
        return getCommonStr(context, ID)
    }

    fun saveDeviceId(context: Context, deviceId: String) {
        saveCommonStr(context, DEVICE_ID, deviceId)
    }

    fun getDeviceId(context: Context): String {
        return getCommonStr(context, DEVICE_ID)
    }

    fun saveShopId(context: Context, id: String) {
        saveCommonStr(context, SHOP_ID, id)
    }

    fun getShopId(context: Context): String {
        return getCommonStr(context, SHOP_ID)
    }

    fun saveShopName(context: Context, name: String) {
        saveCommonStr(context, SHOP_NAME, name)
    }

    fun getShopName(context: Context): String {
        return getCommonStr(context, SHOP_NAME)
    }

    fun saveToken(context: Context, token: String) {
        saveCommonStr(context, TOKEN, token)
    }

    fun getToken(context: Context): String {
        return getCommonStr(context, TOKEN)
    }

    /**
     * Holds the version the user declined in selectableUpgrade; handleGetVersion compares it with
     * the server's version.
     */
    fun saveLatestVersion(context: Context, upgradeFlag: String) {
        saveCommonStr(context, LATEST_VERSION_FLAG, upgradeFlag)
    }

    fun getLatestVersion(context: Context): String {
        return getCommonStr(context, LATEST_VERSION_FLAG)
    }

    fun saveDeviceUUID(context: Context, id: String) {
        saveCommonStr(context, DEVICE_UUID, id)
    }

    fun getDeviceUUID(context: Context): String {
        return getCommonStr(context, DEVICE_UUID)
    }

    fun saveImgBg(context: Context, url: String) {
        saveCommonStr(context, IMG_BG, url)
    }

    fun getImgBg(context: Context): String {
        return getCommonStr(context, IMG_BG)
    }

    fun saveIsInExercise(context: Context, isIn: String) {
        saveCommonStr(context, IS_IN_EXERCISE, isIn)
    }

    fun getIsInExercise(context: Context): String {
        return getCommonStr(context, IS_IN_EXERCISE)
    }

    /**
     * Builds a multi-line text with device model, SDK, release, screen size in pixels, density and
     * densityDpi, logs it under "System INFO", and returns it.
     */
    fun printTvInfo(activity: Activity): String {
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        val w = dm.widthPixels
        val h = dm.heightPixels
        val density = dm.density
        val xdpi = dm.densityDpi
        val info = "机顶盒型号: " + Build.MODEL+",\n" +
                "SDK版本:" + Build.VERSION.SDK+",\n" +
                "系统版本:" + Build.VERSION.RELEASE+"\n" +
                "屏幕宽度（像素）: " + w+"\n" +
                "屏幕高度（像素）: " + h + "\n" +
                "屏幕密度:  " + density + "\n" +
                "屏幕密度DPI: " + xdpi
        Log.d("System INFO", info)
        return info
    }

    /**
     * Clamps the reading to 50..220 first, then limits its change from compareRate. For example,
     * 250 against 150 is clamped to 220, and because 220 is above 100 it is capped at 150 + 5 =
     * 155.
     */
    fun handleHeartRate(originRate: Int, compareRate: Int): Int {
        val tempRate = filterMaxAndMin(originRate)
        return slowdownRate(tempRate, compareRate)
    }

    /**
     * Keeps the first three characters and appends "...": "abcdef" becomes "abc...", and a name of
     * three characters or fewer is returned unchanged.
     */
    fun formatName(name: String): String {
        if (name.length > 3) {
            val subName = name.substring(0, 3)
            return "$subName..."
        }
        return name
    }

    /**
     * The value already shown serves as the baseline for smoothing. When that text is empty or
     * "--", ConstantUtils.INITAL_HEART_RATE is used instead. A non-numeric heart string makes
     * toInt throw NumberFormatException.
     */
    fun setHeartText(heart: String, tv: TextView) {
        if (!isTextValid(tv.text.toString())) {
            tv.text = handleHeartRate(heart.toInt(), ConstantUtils.INITAL_HEART_RATE).toString()
        } else {
            tv.text = handleHeartRate(heart.toInt(), tv.text.toString().toInt()).toString()
        }
    }

    /**
     * Same rule as setHeartText, but the previous value comes in as a string and the result is
     * returned instead of being set on a view.
     */
    fun getHeartText(heart: String, originHeart: String): String {
        if (!isTextValid(originHeart)) {
            return handleHeartRate(heart.toInt(), ConstantUtils.INITAL_HEART_RATE).toString()
        } else {
            return handleHeartRate(heart.toInt(), originHeart.toInt()).toString()
        }
    }

    fun setUrlToImg(
        context: Context, url: String, placeholder: Int = R.mipmap.league_bg_qrcode,
        imageView: ImageView
    ) {
        // The placeholder shows while Glide loads the URL into the view.
        val options = RequestOptions().placeholder(placeholder)
        Glide.with(context).load(url).apply(options).into(imageView)
    }

    /**
     * Overload that loads a drawable resource id instead of a URL.
     */
    fun setUrlToImg(
        context: Context, resId: Int, placeholder: Int = R.mipmap.league_bg_qrcode,
        imageView: ImageView
    ) {
        val options = RequestOptions().placeholder(placeholder)
        Glide.with(context).load(resId).apply(options).into(imageView)
    }

    /**
     * Returns true only when the code is one of the nine listed values, 1100 through 1108. Any
     * other code gives false.
     */
    fun isLoginStatusInvalid(baseResp: BaseResp): Boolean {
        return (baseResp.code == "1103" || baseResp.code == "1100" || baseResp.code == "1101"
                || baseResp.code == "1102" || baseResp.code == "1104" || baseResp.code == "1105"
                || baseResp.code == "1106" || baseResp.code == "1107" || baseResp.code == "1108")
    }

    /**
     * "--" counts as placeholder text, the same as null or empty.
     */
    fun isTextValid(text: String?): Boolean {
        return text != null && text.isNotEmpty() && text != "--"
    }

    // init progress dialog by get apk file
    fun initProgressDialog(progressDialog: ProgressDialog) {
        // Non-cancelable so the user cannot dismiss it mid-download. The maximum of 100 is the
        // scale that onDownloading's setProgress values are shown against.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setTitle("正在下载")
        progressDialog.setMessage("请稍等...")
        progressDialog.max = 100
    }

    // handle get version
    fun handleGetVersion(
        activity: FragmentActivity,
        supportFragmentManager: FragmentManager,
        progressDialog: ProgressDialog,
        it: CheckAppVersionResp
    ) {
        // If the offered version equals the one saved by saveLatestVersion, nothing is shown.
        // Otherwise update_type "1" offers an optional update and "2" a forced one, and any other
        // value does nothing.
        if (CommonUtils.getLatestVersion(activity) != it.data.package_version) {
            if (it.data.update_type == "1") {
                CommonUtils.selectableUpgrade(
                    activity,
                    supportFragmentManager,
                    progressDialog,
                    it
                )
            } else if (it.data.update_type == "2") {
                forceUpgrade(activity, supportFragmentManager, progressDialog, it)
            }
        }
    }

    private fun forceUpgrade(
        activity: FragmentActivity,
        supportFragmentManager: FragmentManager,
        progressDialog: ProgressDialog,
        it: CheckAppVersionResp
    ) {
        // The message is the version line followed by the release notes, or by a fixed text when
        // the notes are empty. Because the if-else is the last operand of +, it supplies only that
        // trailing part. The dialog has a single button, which starts upgrade.
        UIUtils.showOneBtnDialog(
            supportFragmentManager, "发现新版本v${it.data.package_version}" +
                    "\n" + if (it.data.release_notes.isEmpty())
                "暂无更新内容" else it.data.release_notes,
            "更新",
            object : ToastDialog.ClickEvent {
                override fun onClick() {
                    // upgrade
                    upgrade(activity, supportFragmentManager, progressDialog, it.data.package_url)
                }
            }, false
        )
    }

    private fun selectableUpgrade(
        activity: FragmentActivity,
        supportFragmentManager: FragmentManager,
        progressDialog: ProgressDialog,
        it: CheckAppVersionResp
    ) {
        // The right button starts the download. The left button cancels and saves the offered
        // version, so handleGetVersion stops offering it until the server reports a different
        // version.
        UIUtils.showTwoBtnDialog(
            supportFragmentManager, "发现新版本v${it.data.package_version}" +
                    "\n" + if (it.data.release_notes.isEmpty())
                "暂无更新内容" else it.data.release_notes, "取消", "更新",
            object : TipsDialog.ClickEvent {
                override fun clickRight() { // upgrade
                    CommonUtils.upgrade(
                        activity,
                        supportFragmentManager,
                        progressDialog,
                        it.data.package_url
                    )
                }

                override fun clickLeft() {
                    // save version and cancel
                    CommonUtils.saveLatestVersion(activity, it.data.package_version)
                }
            }
        )
    }

    /**
     * Unlike handleGetVersion, this does not compare against the saved declined version, so a
     * declined version is offered again. An unknown update_type shows a "no new version" dialog
     * instead of doing nothing.
     */
    fun handleGetVersionWithPromptWhenNoUpgrade(
        activity: FragmentActivity,
        supportFragmentManager: FragmentManager,
        progressDialog: ProgressDialog,
        it: CheckAppVersionResp
    ) {
        if (it.data.update_type == "1") {
            CommonUtils.selectableUpgrade(
                activity,
                supportFragmentManager,
                progressDialog,
                it
            )
        } else if (it.data.update_type == "2") {
            CommonUtils.forceUpgrade(activity, supportFragmentManager, progressDialog, it)
        } else {
            UIUtils.showOneBtnDialog(
                supportFragmentManager, "暂无新版本",
                "确定"
            )
        }
    }

    // get apk file
    fun upgrade(
        activity: FragmentActivity,
        supportFragmentManager: FragmentManager,
        progressDialog: ProgressDialog,
        url: String
    ) {
        // The download starts only after WRITE_EXTERNAL_STORAGE is granted. The progress dialog is
        // shown on the current thread, then doAsync runs downFile off the main thread. A denial
        // routes to showNoStorageDialog.
        val rxPermissions = RxPermissions(activity)
        rxPermissions.request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) // 请求权限 全部结果
            .subscribe { granted ->
                if (granted) {
                    progressDialog.show()
                    doAsync {
                        downFile(activity, progressDialog, url)
                    }
                } else { // Oups permission denied
                    showNoStorageDialog(activity, supportFragmentManager)
                }
            }
    }

    internal fun showNoStorageDialog(activity: Activity, supportFragmentManager: FragmentManager) {
        // The right button opens the system application settings and finishes the calling
        // activity. The left button only closes the dialog.
        UIUtils.showTwoBtnDialog(
            supportFragmentManager,
            "存储权限被禁用，请到应用管理-jytv-权限处开启存储权限",
            "取消", "去设置", object : TipsDialog.ClickEvent {
                override fun clickRight() {
                    val intent = Intent(Settings.ACTION_APPLICATION_SETTINGS)
                    activity.startActivity(intent)
                    activity.finish()
                }

                override fun clickLeft() {
                }
            }
        )
    }

    fun downFile(activity: Activity, progressDialog: ProgressDialog, url: String) {

        // Saves to ConstantUtils.saveDir + "apk" as upgrade.apk, the same path installAPK reads.
        // Every callback switches to the UI thread because it touches the dialog or shows a toast.
        DownloadUtil.get()
            .download(
                url,
                ConstantUtils.saveDir + "apk",
                "upgrade.apk",
                object : DownloadUtil.OnDownloadListener {
                    // Dismisses the progress dialog, then installs from the fixed path rather than
                    // from the file passed to this callback.
                    override fun onDownloadSuccess(file: File?) {
                        activity.runOnUiThread {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss()
                            }
                            installAPK(activity)
                        }
                    }

                    override fun onDownloading(progress: Int) {
                        activity.runOnUiThread {
                            progressDialog.setProgress(progress)
                        }
                    }

                    override fun onDownloadFailed(e: Exception?) {
                        activity.runOnUiThread {
                            UIUtils.showToast(activity, "网络异常")
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss()
                            }
                        }
                    }
                })

    }

    // install file
    fun installAPK(context: Context) {
        val intent = Intent(Intent.ACTION_VIEW)
        val file = File(ConstantUtils.saveDir + "apk", "upgrade.apk")
        if (!file.exists()) return
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            val apkUri = FileProvider.getUriForFile(
                context, "com.solroto.fileprovider", file
            )//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setDataAndType(
                Uri.fromFile(file),
                "application/vnd.android.package-archive"
            )
        }
        context.startActivity(intent)
    }

    /**
     * Formats with the device's default time zone, so it is the inverse of dateToStamp.
     */
    fun stampToDate(stamp: Long): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date(stamp)
        return simpleDateFormat.format(date)
    }

    /**
     * Clamps to the range 50..220: 30 becomes 50, 250 becomes 220, and 90 stays 90.
     */
    fun filterMaxAndMin(originRate: Int): Int {
        var rate = originRate
        if (rate > 220) {
            rate = 220
        } else if (rate < 50) {
            rate = 50
        }
        return rate
    }

    /**
     * Maps an item count to a column count. Counts below 4 are returned unchanged, including 0 and
     * negatives. 4 gives 3, 5–12 give 4, 13–15 give 5, 16–24 give 6, 25–35 give 7, and 36 or more
     * give 8. For example, 20 gives 6.
     */
    fun getColsCount(length: Int): Int {
        var colCount = length
        if (colCount >= 4) {
            when (colCount) {
                4 -> // real 3
                    colCount--
                in 5..12 -> colCount = 4
                in 13..15 -> colCount = 5
                in 16..24 -> colCount = 6
                in 25..35 -> colCount = 7
                else -> colCount = 8
            }
        }
        return colCount
    }

    fun logI(tag: String, content: String?) {
    }

    // 渐趋变化的心率值：不超过100时每次最多变化5%，超过100时每次最多变化5
    fun slowdownRate(originRate: Int, compareRate: Int): Int {
        // Whether the step is 5% or 5 beats depends on the new value, not the baseline. Rising
        // from 80 to 90 is capped at (80 × 1.05).toInt() = 84, while rising from 80 to 105 uses
        // the +5 rule and gives 85. Falling from 150 to 90 uses the 5% rule and gives (150 ×
        // 0.95).toInt() = 142, while falling from 120 to 110 gives 115. Equal values take the
        // falling branch and come back unchanged.
        var newRate = originRate

        if (newRate > compareRate) {
            // if the new number is less than 100, need to change in 5%
            if (newRate <= 100) {
                val tmp = (compareRate * 1.05).toInt()
                if (newRate > tmp) {
                    newRate = tmp
                }
                // else keep rate
            } else {
                // if the new number is more than 100, need to change in 5 rate
                val tmp = compareRate + 5
                if (newRate > tmp) {
                    newRate = tmp
                }
            }
        } else {
            if (newRate <= 100) {
                val tmp = (compareRate * 0.95).toInt()
                if (newRate < tmp) {
                    newRate = tmp
                }
            } else {
                val tmp = compareRate - 5
                if (newRate < tmp) {
                    newRate = tmp
                }
            }
        }
        return newRate
    }
}
