/*
 * Shows a message with two buttons. The setters only store their values, and initView copies them
 * into the bound layout once, so values set after the view is built do not reach the screen. Each
 * button calls its side of clickEvent when one is set, then dismisses the dialog.
 */
package com.solroto.dialog

import android.databinding.DataBindingUtil
import com.solroto.R
import com.solroto.databinding.DialogTipsBinding

/**
 * Two-button dialog: each button calls its side of clickEvent and closes.
 */
class TipsDialog : CenterDF() {

    private var content = ""
    private var leftStr = ""
    private var rightStr = ""
    private var clickEvent: ClickEvent? = null

    fun setContent(content: String) {
        this.content = content
    }

    fun setLeftStr(leftStr: String) {
        this.leftStr = leftStr
    }

    fun setRightStr(rightStr: String) {
        this.rightStr = rightStr
    }

    fun setClickEvent(clickEvent: ClickEvent) {
        this.clickEvent = clickEvent
    }

    override fun setLayout() = R.layout.dialog_tips

    override fun initView() {
        val binding = DataBindingUtil.bind<DialogTipsBinding>(view!!)!!
        binding.tvContent.text = content
        binding.tvLeft.text = leftStr
        binding.tvRight.text = rightStr
        binding.tvLeft.setOnClickListener {
            clickEvent?.clickLeft()
            dismiss()
        }
        binding.tvRight.setOnClickListener {
            clickEvent?.clickRight()
            dismiss()
        }
        // Focus starts on the right button, so a key press without any navigation picks the right
        // side.
        binding.tvRight.requestFocus()
    }

    interface ClickEvent {
        fun clickLeft()

        fun clickRight()
    }
}
