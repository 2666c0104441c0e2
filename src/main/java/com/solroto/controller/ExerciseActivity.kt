/*
 * Runs the exercise screen, which shows a grid of cards with one card per student. The grid is fed
 * by a polled student list from ExerciseVM and by heart-rate packets passed to getAirlessDatas.
 * onResume starts two Handler loops: a one-second redraw of the clock and card contents, and a
 * ten-second student-list poll. onPause or a successful finish request removes both loops.
 * Incoming packets update card data and are also batched; after ten seconds the batch is grouped
 * per device and posted, and the calorie results that come back are written onto the matching
 * cards.
 */
package com.solroto.controller

import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.solroto.R
import com.solroto.base.BaseActivity
import com.solroto.dialog.TipsDialog
import com.solroto.http.req.CheckAppVersionReq
import com.solroto.http.req.FinishDisplayReq
import com.solroto.http.resp.AirlessBean
import com.solroto.http.resp.CheckAppVersionResp
import com.solroto.http.resp.FinishDisplayResp
import com.solroto.http.resp.GetStudentListResp
import com.solroto.http.resp.UploadTraingResp
import com.solroto.utils.CommonUtils
import com.solroto.utils.ConstantUtils
import com.solroto.utils.QrCodeUtil
import com.solroto.utils.UIUtils
import com.solroto.viewmodel.ExerciseVM
import com.solroto.widget.ExerciseCard
import kotlinx.android.synthetic.main.activity_exercise.*
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

//运动页面
class ExerciseActivity : BaseActivity() {

    /**
     * Set true for the span of drawSingleViewTime; the one-second task skips its redraw while it
     * is set.
     */
    var isDrawingSingleView = false//是否正在刷新视图
    /**
     * Size of the last accepted student list; bounds the loops in arrangeItem and
     * arrangeItemWithoutRefreshContainer.
     */
    var length = 0//学员数量

    /**
     * Body of the student-list request, rebuilt by initReqJson before every poll.
     */
    var reqJson = ""
    /**
     * Last accepted list; isStudentListChange compares each new response against it to choose
     * between a full re-layout and a tag refresh.
     */
    var students: MutableList<GetStudentListResp.Student> = arrayListOf()
    /**
     * Cards currently in container, kept in the same order as students by arrangeItem.
     */
    var views: MutableList<ExerciseCard> = arrayListOf()
    lateinit var viewModel: ExerciseVM

    /**
     * One entry per batch from getAirlessDatas; flattened and grouped by device in
     * httpUploadHeartRate, then cleared.
     */
    var uploadDatas: MutableList<List<AirlessBean>> = arrayListOf()
    /**
     * Start of the current upload window, reset when a batch arrives while uploadDatas is empty.
     */
    var beginTimeStamp = System.currentTimeMillis()
    /**
     * End of the window, set just before an upload; both ends are sent in whole seconds.
     */
    var stopTimeStamp = System.currentTimeMillis()

    /**
     * Shown as "ID:…" and replaced by the dv field of incoming packets whenever it differs.
     */
    var deviceId = ""
    /**
     * lateinit: created in initView, which onCreate calls before the version request that later
     * hands it to handleGetVersion.
     */
    lateinit var progressDialog: ProgressDialog

    /**
     * Both repeating tasks post to this one Handler, so stopInterval can cancel them together.
     */
    var timerHandler: Handler = Handler()
    lateinit var timerTask: Runnable
    lateinit var getStudentTask: Runnable

    override fun isUseAirlessSdk(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise)
        // Observers are registered and progressDialog is built before httpCheckAppVersion sends
        // the first request.
        initViewModel()
        fetchBundle()
        initView()
        httpCheckAppVersion()
    }

    private fun fetchBundle() {
        // The QR image is replaced only when the extra is present; 200 is the size argument passed
        // to createQRCode.
        if (intent.hasExtra(ConstantUtils.QRCODE_DATA_STR)) {
            img_join.setImageBitmap(
                QrCodeUtil.createQRCode(
                    intent.getStringExtra(ConstantUtils.QRCODE_DATA_STR),
                    200
                )
            )
        }
        // The bg extra only gates the call; the image shown comes from CommonUtils.getImgBg, not
        // from bg itself.
        val bg = intent.getStringExtra(ConstantUtils.BG_URL)
        if (!bg.isNullOrEmpty()) {
            CommonUtils.setUrlToImg(this, CommonUtils.getImgBg(this), imageView = img_bg)
        }
    }

    /**
     * Called from every onResume; reassigns both tasks, runs each once at once, and each then
     * reposts itself. onPause removes all pending posts, so repeated resumes do not stack loops.
     */
    private fun intervalInvoke() {//隔段时间执行一次
        timerTask = object : Runnable {//组课时间显示
            override fun run() {
                CommonUtils.logI("myDrawTime0", CommonUtils.stampToDate(System.currentTimeMillis()).toString())
                tv_time.text = getTime()
                if (!isDrawingSingleView) {
                    drawSingleViewTime()
                }
                // Reposting after the work gives a period of one second plus the time the run
                // took.
                timerHandler.postDelayed(this, 1000)
            }
        }
        getStudentTask = object : Runnable {//学生变动轮询获取
            override fun run() {
                // Rebuilt each time so the token read by CommonUtils.getToken is current for every
                // poll.
                initReqJson()
                httpGetStudentList()
                // 10 * 1000 ms, so the student list is polled every ten seconds.
                timerHandler.postDelayed(this, 10 * 1000)
            }
        }
        timerTask.run()
        getStudentTask.run()
    }

    private fun initReqJson() {//构建一个获取学生列表的请求报文
        val jsonObj = JSONObject()
        jsonObj.put("app_channel", "应用宝")
        jsonObj.put("app_version", ConstantUtils.VERSION_NAME)
        jsonObj.put("os_type", "android")
        jsonObj.put("os_version", Build.VERSION.SDK_INT.toString())
        jsonObj.put("device_uuid", ConstantUtils.UUID_STR)
        jsonObj.put("token", CommonUtils.getToken(this))
        // Always sent as an empty array from here.
        jsonObj.put("student_device_list", JSONArray())
        reqJson = jsonObj.toString()
    }

    private fun httpGetStudentList() {
        viewModel.loadGetStudentListResp(reqJson)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(ExerciseVM::class.java)
        // Also hides the loading indicator shown by httpCheckAppVersion, whatever the response.
        viewModel.dataCheckAppVersionResp.observe(this, object : Observer<CheckAppVersionResp?> {
            override fun onChanged(it: CheckAppVersionResp?) {
                hideAutoLoading()
                if (parseData(it) && it != null) {
                    CommonUtils.handleGetVersion(this@ExerciseActivity, supportFragmentManager, progressDialog, it)
                }
            }
        })
        // Changes no loading state, because the poll never shows one.
        viewModel.dataGetStudentListResp.observe(this, object : Observer<GetStudentListResp> {
            override fun onChanged(it: GetStudentListResp?) {
                if (parseData(it) && it != null) {
                    // A change in size or in any element causes a full rebuild; otherwise the
                    // existing cards only get fresh tags.
                    if (isStudentListChange(it.data.add_student_list)) {//学生信息有变动，刷新数据
                        length = it.data.add_student_list.size
                        students = it.data.add_student_list.toMutableList()
                        tv_num.text = ("共" + length + "人")
                        arrangeItem()
                    } else {//只需要刷新学生头像，名字和课程剩余时间
                        arrangeItemWithoutRefreshContainer()
                    }
                }
            }
        })
        // Matches the returned rows to cards by student_id; burned_calorie is parsed as a double
        // and truncated, so "123.7" shows as "123".
        viewModel.dataUploadHeartRateResp.observe(this, object : Observer<UploadTraingResp> {
            override fun onChanged(it: UploadTraingResp?) {
                if (parseData(it) && it != null) {
                    for (view in views) {
                        val studentTag = view.getStudentTag()!!
                        for (student in it.data.res_list) {
                            if (student.student_id == studentTag.student_id) {
                                view.setFire(student.burned_calorie.toDouble().toInt().toString())
                            }
                        }
                    }
                }
            }
        })
        // On success the loops stop, the saved exercise marker is set to an empty string and the
        // screen closes.
        viewModel.dataFinishDisplayResp.observe(this, object : Observer<FinishDisplayResp> {
            override fun onChanged(it: FinishDisplayResp?) {
                hideAutoLoading()
                if (parseData(it) && it != null) {
                    stopInterval()
                    CommonUtils.saveIsInExercise(this@ExerciseActivity, "")
                    finish()
                }
            }
        })
    }

    /**
     * Compares by size first, then pair by pair in order with !=, so the same students in a
     * different order count as a change and equality follows Student's equals.
     */
    private fun isStudentListChange(addStudentList: List<GetStudentListResp.Student>): Boolean {
        if (addStudentList.size != students.size) {
            return true
        }
        for (i in 0 until addStudentList.size) {
            if (addStudentList[i] != students[i]) {
                return true
            }
        }
        return false
    }

    /**
     * Reached only from the right button of the back-press dialog; the observer above finishes the
     * activity.
     */
    private fun httpFinishDisplay() {
        showAutoLoading()
        val req = FinishDisplayReq(CommonUtils.getToken(this))
        viewModel.loadFinishDisplayResp(req)
    }

    private fun httpCheckAppVersion() {
        showAutoLoading()
        viewModel.loadCheckAppVersionResp(CheckAppVersionReq("com.fitback.ileague"))
    }

    private fun initView() {
        tv_name.text = CommonUtils.getShopName(this)
        // Read from saved storage; handleUIDatas overwrites it from live packets.
        deviceId = CommonUtils.getDeviceId(this)
        tv_id.text = "ID:" + deviceId

        progressDialog = ProgressDialog(this)
        CommonUtils.initProgressDialog(progressDialog)
    }

    /**
     * Run every second by timerTask. A card without a student tag skips time and name but still
     * gets heart and battery drawn.
     */
    fun drawSingleViewTime() {
        CommonUtils.logI("myDrawTime1", CommonUtils.stampToDate(System.currentTimeMillis()).toString())
        isDrawingSingleView = true
        for (view in views) {
            view.getStudentTag()?.let {
                drawTime(view, it.hr_device_bind_time)
                drawNameAndAvata(view, it)
            }
            drawHeartAndPercent(view)
            drawPower(view)
        }
        isDrawingSingleView = false
        CommonUtils.logI("myDrawTime2", CommonUtils.stampToDate(System.currentTimeMillis()).toString())
    }

    /**
     * Power is percent text parsed with toInt; for example 25 shows icon 01, 45 shows icon 02 and
     * 80 shows icon 03.
     */
    private fun drawPower(view: ExerciseCard) {
        if (!TextUtils.isEmpty(view.getCardData().power)) {
            view.findViewById<TextView>(R.id.tv_battery).text = view.getCardData().power + "%"
            val battery = view.getCardData().power.toInt()
            when {
                battery <= 30 -> view.findViewById<ImageView>(R.id.img_battery)
                    .setImageResource(R.mipmap.battery_01_icon)
                battery <= 60 -> view.findViewById<ImageView>(R.id.img_battery)
                    .setImageResource(R.mipmap.battery_02_icon)
                else -> view.findViewById<ImageView>(R.id.img_battery)
                    .setImageResource(R.mipmap.battery_03_icon)
            }
        }
    }

    /**
     * Does nothing until the card has valid heart-rate text. The new heart text comes from
     * getHeartText, which is given both the raw value and the text already shown.
     */
    private fun drawHeartAndPercent(view: ExerciseCard) {
        if (CommonUtils.isTextValid(view.getCardData().heartrate)) {
            view.findViewById<TextView>(R.id.tv_heart).text =
                CommonUtils.getHeartText(view.getCardData().heartrate, view.findViewById<TextView>(R.id.tv_heart).text
                    .toString())
            // The first valid heart reading turns the calorie placeholder into "0" until an upload
            // response sets a real figure.
            if (view.findViewById<TextView>(R.id.tv_fire).text.toString() == resources.getString(R.string.num_placeholder)) {
                view.findViewById<TextView>(R.id.tv_fire).text = "0"
            }
            when {
                // Bands by percentNum: 90 or more gives status_4 with the risk marker, 80–89 gives
                // status_3, 70–79 gives status_2 and 60–69 gives status_1; anything lower gives
                // status_0 with the low style, so 85 lands on status_3.
                view.getCardData().percentNum >= 90 -> {
                    view.setBottomBg(R.color.status_4)
                    view.setRiskVisibility(true)
                    view.setHighStatus()
                }
                (80..89).contains(view.getCardData().percentNum) -> {
                    view.setBottomBg(R.color.status_3)
                    view.setRiskVisibility(false)
                    view.setHighStatus()
                }
                (70..79).contains(view.getCardData().percentNum) -> {
                    view.setBottomBg(R.color.status_2)
                    view.setRiskVisibility(false)
                    view.setHighStatus()
                }
                (60..69).contains(view.getCardData().percentNum) -> {
                    view.setBottomBg(R.color.status_1)
                    view.setRiskVisibility(false)
                    view.setHighStatus()
                }
                else -> {
                    view.setBottomBg(R.color.status_0)
                    view.setRiskVisibility(false)
                    view.setLowStatus()
                }
            }

            // 处理运动百分比
            if (view.findViewById<TextView>(R.id.tv_percent_num).text.toString() != view.getCardData().percentNum.toString()) {
                view.findViewById<TextView>(R.id.tv_percent_num).text =
                    view.getCardData().percentNum.toString()
            }
        }
    }

    /**
     * Only the formatted nickname is drawn; it is set only when it differs from the current text.
     */
    private fun drawNameAndAvata(view: ExerciseCard, student: GetStudentListResp.Student) {
        //学生名字
        val name = CommonUtils.formatName(student.student_nickname)
        val nameTv = view.findViewById<TextView>(R.id.tv_name)
        if (nameTv.text.toString() != name) {
            nameTv.text = name
        }
    }

    /**
     * Elapsed time since the device was bound: 3725000 ms gives 3725 s, which is second 5 and then
     * 62 min, shown as "01:02:05". Hours are taken modulo 60.
     */
    private fun drawTime(view: ExerciseCard, hrDeviceBindTime: String) {//时间显示
        val baseTime = CommonUtils.dateToStamp(hrDeviceBindTime)
        val currentTime = System.currentTimeMillis()
        val totalTime = currentTime - baseTime
        view.setBaseTime(baseTime)
        var s = totalTime / 1000
        val second = s % 60
        s /= 60
        val minute = s % 60
        val hour = s / 60 % 60
        view.findViewById<TextView>(R.id.tv_time).text = String.format("%02d:%02d:%02d", hour, minute, second)
    }

    /**
     * Builds "year/MM/DD 周X HH:mm:ss"; Calendar.MONTH counts from 0, hence the +1.
     */
    private fun getTime(): CharSequence {
        val c = CommonUtils.initCalendar()
        var time = c[Calendar.YEAR].toString() + "/"
        time += CommonUtils.getFormatMonth(c[Calendar.MONTH] + 1) + "/"
        time += CommonUtils.getFormatDay(c[Calendar.DATE]) + " "
        time += "周" + getWeek(c[Calendar.DAY_OF_WEEK]) + " "
        time += CommonUtils.getFormatDay(c[Calendar.HOUR_OF_DAY]) + ":"
        time += CommonUtils.getFormatDay(c[Calendar.MINUTE]) + ":"
        time += CommonUtils.getFormatDay(c[Calendar.SECOND])
        return time
    }

    /**
     * Swaps tags position by position from the latest response without touching the layout, so
     * views must hold length cards in the same order as that list.
     */
    private fun arrangeItemWithoutRefreshContainer() {
        for (i in 0 until length) {
            val view = views[i]
            viewModel.dataGetStudentListResp.value?.let {
                view.replaceStudentTag(it.data.add_student_list[i])
            }
        }
    }

    // 显示排布有学员卡片的页面
    private fun arrangeItem() {
        // Column count comes from getColsCount for the current student total.
        val cols = CommonUtils.getColsCount(length)//一行放的个数
        container.removeAllViews()
        //重排容器，清空原来的views
        val cacheViews = arrayListOf<ExerciseCard>()
        cacheViews.addAll(views)
        views.clear()
        container.columnCount = cols

        for (i in 0 until length) {
            //缓存的卡片是否有这个学生，有则加载缓存的卡片，没有再实例化新卡片
            var cacheCard: ExerciseCard? = null
            for (cacheView in cacheViews.indices) {
                if (cacheViews[cacheView].getStudentTag() != null &&
                    cacheViews[cacheView].getStudentTag()!!.student_id == students[i].student_id
                ) {
                    cacheCard = cacheViews[cacheView]
                    // Offsets are cleared because translationExercise places the card again from
                    // zero.
                    cacheCard.translationX = 0f
                    cacheCard.translationY = 0f
                    break
                }
            }
            if (cacheCard == null) {
                // Only new cards get initStudentTag; a reused card keeps the tag it already had.
                cacheCard = ExerciseCard(this)
                cacheCard.initStudentTag(students[i])
            }

            val card: View = cacheCard
            val params = ViewGroup.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.unit_600),
                resources.getDimensionPixelSize(R.dimen.unit_400)
            )
            container.addView(card, params)
            views.add(cacheCard)
            //调整每个item的坐标更改为对应位置
            val containerW = container.width
            //计算界面缩放值
            val scale = containerW.toFloat() / cols / resources.getDimensionPixelSize(
                R.dimen.unit_600
            )
            UIUtils.translationExercise(
                card,
                cols,
                scale,
                containerW,
                i,
                resources.getDimensionPixelSize(R.dimen.unit_600)
            )
            UIUtils.scale(card, scale, cols)
        }
        // Cards whose student is no longer listed are dropped here.
        cacheViews.clear()
    }


    /**
     * Back does not close the screen directly: the left button does nothing, and the right one
     * sends the finish request.
     */
    override fun onBackPressed() {
        UIUtils.showTwoBtnDialog(supportFragmentManager, "是否退出自由模式？",
                clickEvent = object : TipsDialog.ClickEvent {
            override fun clickLeft() {
            }

            override fun clickRight() {
                httpFinishDisplay()
            }
        })
    }

    /**
     * Groups every queued packet by device id in arrival order. Devices with no card are skipped,
     * and more than ten readings are cut to a random ten. Empty and "0" readings are dropped and
     * the rest are joined with "_", so 72, 0, 75 becomes "72_75". Nothing is sent if no device has
     * readings.
     */
    private fun httpUploadHeartRate() {
        val jsonObj = JSONObject()
        jsonObj.put("app_channel", "应用宝")
        jsonObj.put("app_version", ConstantUtils.VERSION_NAME)
        jsonObj.put("os_type", "android")
        jsonObj.put("os_version", Build.VERSION.SDK_INT.toString())
        jsonObj.put("device_uuid", ConstantUtils.UUID_STR)
        jsonObj.put("token", CommonUtils.getToken(this))
        jsonObj.put("begin_time", (beginTimeStamp / 1000).toString())
        jsonObj.put("end_time", (stopTimeStamp / 1000).toString())
        val dataList =
            JSONArray()//每一个deviceUuid是一个绑定设备的的体征数据,但data_list里面不能出现相同的id
        val deviceUUIDDataMap = LinkedHashMap<String, MutableList<AirlessBean>>()
        val allDatas: List<AirlessBean> = uploadDatas.flatten()
        for (data in allDatas) {
            if (!deviceUUIDDataMap.containsKey(data.id)) deviceUUIDDataMap[data.id] =
                arrayListOf<AirlessBean>()
            deviceUUIDDataMap[data.id]?.add(data)
        }
        for (entry in deviceUUIDDataMap.entries) {
            val hrObj = JSONObject()
            val studentId = getStudentId(entry.key)
            if (!TextUtils.isEmpty(studentId)) {
                hrObj.put("hr_device_uuid", entry.key)
                var hrList: List<AirlessBean> = entry.value
                if (hrList.size > 10) {//体征数量大于10，随机取10条
                    hrList = hrList.shuffled().take(10)
                }
                val deviceUUIDStringBuilder = StringBuilder()
                for (hr in hrList) {
                    if (!TextUtils.isEmpty(hr.hr) && hr.hr != "0") {
                        deviceUUIDStringBuilder.append(hr.hr).append("_")
                    }
                }
                if (deviceUUIDStringBuilder.isNotEmpty()) {
                    hrObj.put("hr_data", deviceUUIDStringBuilder.toString().trimEnd('_'))
                    hrObj.put("data_type", 1)
                    hrObj.put("student_id", studentId)
                    // The divisor counts every sampled reading, including those dropped for being
                    // empty or "0": 10000 ms over 4 readings gives 2500.
                    hrObj.put("interval", (stopTimeStamp - beginTimeStamp) / hrList.size)
                    dataList.put(hrObj)
                }
            }
        }

        jsonObj.put("data_list", dataList)
        if (dataList.length() > 0) viewModel.loadUploadHeartRateResp(jsonObj.toString())
    }

    /**
     * Linear search over the cards; returns "" when no card is bound to the device, which makes
     * the upload skip that device.
     */
    private fun getStudentId(deviceUUID: String): String {
        for (view in views) {
            if (view.getStudentTag()!!.hr_device_uuid == deviceUUID) {
                return view.getStudentTag()!!.student_id
            }
        }
        return ""
    }

    /**
     * Each batch updates card data first and is then queued for upload.
     */
    override fun getAirlessDatas(datas: MutableList<AirlessBean>) {
        handleUIDatas(datas)
        handleUploadDatas(datas)
    }

    private fun handleUIDatas(airlessList: List<AirlessBean>) {
        if (airlessList.isNotEmpty()) {
            // The dv of the first packet in a batch is treated as this device's id, and it is
            // saved on each change.
            if (deviceId != airlessList[0].dv) {
                deviceId = airlessList[0].dv
                tv_id.text = "ID:$deviceId"
                CommonUtils.saveDeviceId(this, deviceId)
            }
        }

        for (view in views) {
            val studentTag = view.getStudentTag()!!
            for (i in airlessList.indices) {
                // Only the first packet matching a card is used, because of the break below.
                if (studentTag.hr_device_uuid == airlessList[i].id) {
                    if (airlessList[i].hr.isNotEmpty()) {
                        view.getCardData().heartrate = airlessList[i].hr
                        val heartNum = view.findViewById<TextView>(R.id.tv_heart).text.toString()

                        if (CommonUtils.isTextValid(heartNum)) {
                            // Uses the heart text currently on screen, drawn on the last redraw,
                            // not the reading just received: 150 shown with a maximum of 190 gives
                            // 15000 / 190 = 78 with integer division.
                            view.getCardData().percentNum =
                                    heartNum.toInt() * 100 / studentTag.student_max_hr.toInt()
                        }
                    }
                    // Power is kept from the previous packet when this one has none.
                    if (!TextUtils.isEmpty(airlessList[i].pw)) {
                        view.getCardData().power = airlessList[i].pw
                    }
                    break
                }
            }
        }
    }

    /**
     * A window opens at the first batch after a clear. Once 10 s have passed since it opened, the
     * batch is uploaded and cleared. The time is checked only when a batch arrives.
     */
    private fun handleUploadDatas(airlessList: List<AirlessBean>) {
        if (uploadDatas.size == 0) {
            beginTimeStamp = System.currentTimeMillis()
        }
        uploadDatas.add(airlessList)
        if (System.currentTimeMillis() - beginTimeStamp >= 10 * 1000) {
            stopTimeStamp = System.currentTimeMillis()
            httpUploadHeartRate()
            uploadDatas.clear()
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts both loops; onPause is what prevents them from running twice.
        intervalInvoke()
    }

    override fun onPause() {
        super.onPause()
        stopInterval()
    }

    private fun stopInterval() {
        // A null token removes every pending callback and message on this handler, which ends both
        // loops.
        timerHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Maps Calendar day constants to the weekday character shown after 周: Sunday gives 日 and
     * Monday to Saturday give 一 to 六. Any other value gives an empty string.
     */
    private fun getWeek(week: Int): String {
        var weekStr = ""
        when (week) {
            Calendar.SUNDAY -> {
                weekStr = "日"
            }
            Calendar.MONDAY -> {
                weekStr = "一"
            }
            Calendar.TUESDAY -> {
                weekStr = "二"
            }
            Calendar.WEDNESDAY -> {
                weekStr = "三"
            }
            Calendar.THURSDAY -> {
                weekStr = "四"
            }
            Calendar.FRIDAY -> {
                weekStr = "五"
            }
            Calendar.SATURDAY -> {
                weekStr = "六"
            }
        }
        return weekStr
    }
}
