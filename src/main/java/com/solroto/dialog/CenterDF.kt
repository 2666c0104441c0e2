/*
 * Base for dialogs centred on the screen whose size comes from the display. onStart sets a
 * transparent background and a width of screen width times widthRatio(). The height is either the
 * full screen height or the window's existing height. Subclasses supply the layout through
 * setLayout(), which onCreateView inflates, and set up their views in initView(), which runs once
 * the view exists.
 */
package com.solroto.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

open class CenterDF : BaseDF() {

    override fun onStart() {
        super.onStart()
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        // Width is screen width times widthRatio(), e.g. 1920 * 0.74 = 1420 px.
        val width = (metrics.widthPixels * widthRatio()).toInt()
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if(isHeightFullScreen()){
            dialog!!.window!!.setLayout(width,metrics.heightPixels)
        }else{
            // Reuses the height already in the window attributes, so only the width is changed.
            dialog!!.window!!.setLayout(width,dialog!!.window!!.attributes.height)
        }
        dialog!!.window!!.setGravity(Gravity.CENTER)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //不显示标题栏
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(setLayout(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    protected open fun setLayout():Int{
        return -1
    }

    protected open fun widthRatio():Float{
        return 0.74F
    }

    /**
     * 默认width是屏幕宽度 * widthRatio()
     * @return true 则 height为屏幕高度
     */
    protected open fun isHeightFullScreen():Boolean{
        return false
    }

    protected open fun initView() {}
}
