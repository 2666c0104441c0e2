package com.solroto.dialog

import android.databinding.DataBindingUtil
import android.support.v4.app.FragmentManager
import com.solroto.R
import com.solroto.databinding.DialogLoadingBinding

/**
 * Loading indicator shown while requests are pending.
 */
class LoadingDialog : CenterDF() {

    companion object {
        const val TAG = "LoadingDialog"
    }

    override fun setLayout() = R.layout.dialog_loading

    override fun widthRatio() = 0.1F

    override fun initView() {
        DataBindingUtil.bind<DialogLoadingBinding>(view!!)
    }

    /**
     * Adds the dialog at once, even after the host saved its state.
     */
    fun showNowAllowingStateLoss(manager: FragmentManager, tag: String) {
        manager.beginTransaction().add(this, tag).commitNowAllowingStateLoss()
    }
}
