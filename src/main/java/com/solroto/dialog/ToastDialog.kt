/*
 * Shows a message and one button labelled by setBtnStr. The setters only store values that
 * initView copies into the layout, so they take effect only if called before the view is built.
 * The button fires clickEvent when one is set, then dismisses, and takes focus at once.
 */
package com.solroto.dialog

import android.databinding.DataBindingUtil
import com.solroto.R
import com.solroto.databinding.DialogToastBinding

/**
 * One-button dialog: shows content and a button that calls clickEvent (when set) and closes.
 */
class ToastDialog : CenterDF() {

    companion object {
        const val TAG = "ToastDialog"
    }

    private var content = ""
    private var btnStr = ""
    private var clickEvent: ClickEvent? = null

    fun setContent(content: String) {
        this.content = content
    }

    fun setBtnStr(btnStr: String) {
        this.btnStr = btnStr
    }

    fun setClickEvent(clickEvent: ClickEvent?) {
        this.clickEvent = clickEvent
    }

    override fun setLayout() = R.layout.dialog_toast

    override fun initView() {
        val binding = DataBindingUtil.bind<DialogToastBinding>(view!!)!!
        binding.tvContent.text = content
        binding.tvBtn.text = btnStr
        binding.tvBtn.setOnClickListener {
            clickEvent?.onClick()
            dismiss()
        }
        binding.tvBtn.requestFocus()
    }

    interface ClickEvent {
        fun onClick()
    }
}
