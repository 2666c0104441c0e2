/*
 * Shows a two-column grid of shop photos that can be picked as the background. initView creates
 * the view model and its observer, builds the adapter and requests photos with the loading
 * indicator on. The observer hides the indicator, checks the response with parseData, puts a
 * default entry first and hands the rows to the adapter. Picking an item saves its photo URL,
 * posts a ChangeBg event on the EventBus and closes the dialog.
 */
package com.solroto.dialog.setbgdf

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.util.DisplayMetrics
import android.widget.TextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import com.solroto.R
import com.solroto.adapter.BgSettingAdapter
import com.solroto.dialog.CenterDF
import com.solroto.eventbus.ChangeBg
import com.solroto.http.req.GetShopPhotoListReq
import com.solroto.http.resp.GetShopPhotoListResp
import com.solroto.utils.CommonUtils
import com.solroto.utils.UIUtils
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

class SetBgDF : CenterDF() {

    lateinit var viewModel: SetBgVM

    private var adapter: BgSettingAdapter? = null

    private fun httpLoadImg(req:GetShopPhotoListReq){
        showAutoLoading()
        viewModel.loadSetBgResp(req)
    }

    override fun initView(){
        // Must come before httpLoadImg, which uses the lateinit viewModel set here.
        initViewModel()
        adapter = BgSettingAdapter(ArrayList()).apply {
            this.itemClickEvent = { parentPos, data ->
                CommonUtils.saveImgBg(context!!,data.photo_url)
                EventBus.getDefault().post(ChangeBg(parentPos,data))
                dismiss()
            }
        }
        val layoutManager = GridLayoutManager(activity, 2)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).apply {
            this.layoutManager = layoutManager
            layoutManager.orientation = RecyclerView.VERTICAL
        }
        view!!.findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = this@SetBgDF.adapter
        }
        val req = GetShopPhotoListReq(CommonUtils.getToken(context!!), "0", "10")
        httpLoadImg(req)
        view!!.findViewById<TextView>(R.id.tv_tips).apply {
            // Appends the screen size in pixels as width*height, for example "1920*1080".
            text = "推荐上传横屏图片，尺寸" + getDimensInfo()
        }
    }

    fun getDimensInfo():String{
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels.toString() + "*" + metrics.heightPixels.toString()
    }

    override fun widthRatio(): Float {
        // Narrower than the base ratio; on a 1920 px wide screen the dialog is 844 px wide.
        return 0.44F
    }

    private fun initViewModel(){
        viewModel = ViewModelProviders.of(this).get(SetBgVM::class.java)
        viewModel.dataSetBgResp.observe(this, Observer {
            hideAutoLoading()
            // parseData returns true only for a non-null response with code "0", so the it!! below
            // cannot fail.
            if(parseData(it)){
                val photo = GetShopPhotoListResp.Photo()
                photo.photo_id = "default"
                // Index 0 is always the "default" entry, so a response with no rows ends up with
                // size 1 and triggers the upload prompt.
                it!!.data.rows.add(0,photo)
                adapter?.setDatas(it.data.rows)
                if(it.data.rows.size==1){
                    //只有默认图片时提示去上传背景图片
                    UIUtils.showOneBtnDialog(childFragmentManager,"请在管家端上传背景图片","确定")
                }
            }
        })
    }

    override fun setLayout() = R.layout.dialog_set_bg
}
