package com.solroto.utils

import android.os.Environment
import java.io.File

object ConstantUtils {
    /**
     * Ends with a separator so file names can be appended directly. It is evaluated once, when
     * ConstantUtils is first accessed.
     */
    val saveDir = Environment.getExternalStorageDirectory().path + File.separator + "jytv" + File.separator
    //线上域名
    var BASE_URL = "https://miracast.api.example/"

    //获取扫码登录信息
    var get_login_qrcode = "get_login_qrcode/"
    //查询扫码登录是否成功
    var qrcode_login = "qrcode_login/"
    //最新版本
    var check_app_version = "check_app_version/"
    //获取训练课程和学生列表
    var get_miracast_student_list = "get_miracast_student_list/"
    //上传学生训练心率数据
    var upload_training_hr = "upload_training_hr/"
    //结束投屏展示
    var finish_display = "finish_display/"
    //开始投屏
    var start_display = "start_display/"
    //注销
    var logout = "logout/"
    //获取店铺照片列表
    var get_shop_photo_list = "get_shop_photo_list/"

    /************sp key****************/
    var UUID_STR = ""
    /**
     * These two are keys of the extras MainActivity hands to ExerciseActivity, not the values.
     */
    var QRCODE_DATA_STR = "qrcode_data_str"
    var BG_URL = "bg_url"
    /**版本名称 */
    var VERSION_NAME = ""
    /** 心率设备初始心率值 */
    var INITAL_HEART_RATE = 80

}
