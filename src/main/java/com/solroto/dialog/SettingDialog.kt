package com.solroto.dialog

import android.databinding.DataBindingUtil
import android.view.View
import com.solroto.R
import com.solroto.databinding.DialogSettingBinding
import com.solroto.widget.CornerClayout

/**
 * Settings dialog: the left button opens the background picker, the right one checks for an
 * update; the dot on the right button shows when displayDot is true.
 */
class SettingDialog : CenterDF() {

    var displayDot = false
    var clickEvent: ClickEvent? = null

    override fun setLayout() = R.layout.dialog_setting

    override fun initView() {
        val binding = DataBindingUtil.bind<DialogSettingBinding>(view!!)!!
        binding.dot.visibility = if (displayDot) View.VISIBLE else View.GONE
        initButton(binding.clayoutLeft) { clickEvent?.clickLeft() }
        initButton(binding.clayoutRight) { clickEvent?.clickRight() }
        binding.clayoutLeft.requestFocus()
    }

    private fun initButton(button: CornerClayout, click: () -> Unit) {
        button.setOnFocusChangeListener { _, hasFocus -> button.setStrokeVisible(hasFocus) }
        button.setOnClickListener {
            click()
            dismiss()
        }
    }

    interface ClickEvent {
        fun clickLeft()

        fun clickRight()
    }
}
