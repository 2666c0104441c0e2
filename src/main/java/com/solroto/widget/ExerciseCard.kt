/*
 * Shows one student's exercise card inflated from item_exercise: avatar, fire value, bottom color
 * bar, risk icon and a two-state color scheme. A caller binds a student with initStudentTag, which
 * stores the student, loads the avatar and paints the bottom bar. Later, replaceStudentTag rebinds
 * only when hr_device_uuid differs. The update setters compare against the current state (bgColor,
 * status, the risk icon's visibility) and skip the work when nothing changes, so repeated calls
 * with the same value are cheap.
 */
package com.solroto.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.solroto.R
import com.solroto.http.resp.CardDataBean
import com.solroto.http.resp.GetStudentListResp
import com.solroto.utils.CommonUtils
import kotlinx.android.synthetic.main.item_exercise.view.*

class ExerciseCard : LinearLayout {

    companion object {
        /**
         * These are the values of status; a new card starts at HIGH_STATUS.
         */
        val HIGH_STATUS = 0
        val LOW_STATUS = 1
    }

    private var baseTime: Long? = null

    private var studentTag: GetStudentListResp.Student? = null
    var bgColor: Int? = null
    private var cardData = CardDataBean()
    var status = HIGH_STATUS

    constructor(context: Context?) : this(context,null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Attaches the layout's views directly to this LinearLayout, so the synthetic view
        // references used below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.item_exercise, this, true)
        initView()
        addXmlAttrs(context, attrs)


    }


    fun getStudentTag() = studentTag

    fun getCardData() = cardData

    fun setBaseTime(baseTime: Long) {
        this.baseTime = baseTime
    }

    private fun addXmlAttrs(context: Context?, attrs: AttributeSet?) {

    }


    private fun initView() {

    }

    /**
     * 初始化卡片中的学生信息绑定，填入学生初始信息
     */
    fun initStudentTag(student: GetStudentListResp.Student) {
        setStudent(student)
        initStudentView()
        initTimer()
    }

    /**
     * 初始化卡片中学生数据展示
     */
    private fun initStudentView() {
        img_bottom.setBackgroundColor(resources.getColor(R.color.status_0))
    }

    /**
     * 若发现学生更换了心率设备，重新设置卡片中的学生信息
     */
    fun replaceStudentTag(student: GetStudentListResp.Student) {
        // initStudentTag must have run first: studentTag is null until then, and the !! throws.
        // Only a different hr_device_uuid triggers setStudent; other changed fields are ignored,
        // and initStudentView is not rerun.
        if (student.hr_device_uuid != studentTag!!.hr_device_uuid) {
            setStudent(student)
        }

    }

    private fun initTimer() {

    }

    private fun setStudent(student: GetStudentListResp.Student) {
        studentTag = student

        // A non-empty avatar URL is passed to CommonUtils.setUrlToImg together with a placeholder
        // resource, while an empty one shows that resource directly. A student_sex equal to "2"
        // selects the _g resource, and any other value selects the _b one.
        if (student.student_avatar.isNotEmpty()) {
            if (student.student_sex == "2") {
                CommonUtils.setUrlToImg(context, student.student_avatar, R.mipmap.avatar_base_g, img_head)
            } else {
                CommonUtils.setUrlToImg(context, student.student_avatar, R.mipmap.avatar_base_b, img_head)
            }
        } else {
            if (student.student_sex == "2") {
                img_head.setImageResource(R.mipmap.avatar_base_g)
            } else {
                img_head.setImageResource(R.mipmap.avatar_base_b)
            }
        }
    }

    /**
     * 显示燃脂值
     */
    fun setFire(fire: String) {
        tv_fire.text = fire

    }

    /**
     * 设置卡片下端背景颜色
     */
    fun setBottomBg(color: Int) {
        // bgColor holds the last color resource id applied and starts as null, so the first call
        // always paints. initStudentView does not record status_0 here, so a later call with
        // status_0 still repaints.
        if (bgColor == null || bgColor != color) {
            img_bottom.setBackgroundColor(resources.getColor(color))
            bgColor = color
        }
    }

    /**
     * 设置风险图标显示
     */
    fun setRiskVisibility(visibility: Boolean) {
        if (visibility) {
            if (img_risk.visibility != View.VISIBLE)
                img_risk.visibility = View.VISIBLE
        } else {
            if (img_risk.visibility != View.GONE)
                img_risk.visibility = View.GONE
        }
    }

    fun setHighStatus() {
        // status starts at HIGH_STATUS, so on a new card this does nothing until setLowStatus has
        // run, and the layout's initial icons and colors stay as they are.
        if (status != HIGH_STATUS) {
            status = HIGH_STATUS
            img_fire.setImageResource(R.mipmap.calorie_white_icon)
            img_heart.setImageResource(R.mipmap.heart_white_icon)

            tv_fire.setTextColor(resources.getColor(R.color.white))
            tv_heart.setTextColor(resources.getColor(R.color.white))
            tv_percent_num.setTextColor(resources.getColor(R.color.white))
            tv_percent.setTextColor(resources.getColor(R.color.white))
        }
    }

    fun setLowStatus() {
        if (status != LOW_STATUS) {
            status = LOW_STATUS
            img_fire.setImageResource(R.mipmap.calorie_red_icon)
            img_heart.setImageResource(R.mipmap.heart_red_icon)

            tv_fire.setTextColor(resources.getColor(R.color.card_dark))
            tv_heart.setTextColor(resources.getColor(R.color.card_dark))
            tv_percent_num.setTextColor(resources.getColor(R.color.card_dark))
            tv_percent.setTextColor(resources.getColor(R.color.card_dark))

        }
    }

}
