/*
 * RecyclerView adapter for a list of background photos. Row 0 always shows a bundled default image
 * with a fixed label, and every other row loads its photo URL and shows a day label built from its
 * position. A click sends the position and its list element to itemClickEvent, and focus toggles a
 * stroke on the image. setDatas replaces the backing list, addDatas appends to it, and both redraw
 * every row.
 */
package com.solroto.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solroto.R
import com.solroto.http.resp.GetShopPhotoListResp
import com.solroto.utils.CommonUtils
import com.solroto.widget.CornerImageView

class BgSettingAdapter(var lists: MutableList<GetShopPhotoListResp.Photo>) :
    RecyclerView.Adapter<BgSettingAdapter.BgViewHolder>() {

    /**
     * Set by the host. While it is null, clicks do nothing. At row 0 it still receives lists[0],
     * even though that row shows the bundled image.
     */
    var itemClickEvent: ((position: Int, photo: GetShopPhotoListResp.Photo) -> Unit)? = null
    override fun getItemCount(): Int {
        return lists.size
    }

    /**
     * The second parameter is really the view type. Every row uses the same layout.
     */
    override fun onCreateViewHolder(vg: ViewGroup, position: Int): BgViewHolder {
        return BgViewHolder(
            LayoutInflater.from(vg.context).inflate(R.layout.item_set_bg, vg, false)
        )
    }

    override fun onBindViewHolder(vh: BgViewHolder, position: Int) {
        // The first element's photo_url is never displayed.
        if (position == 0) {
            CommonUtils.setUrlToImg(
                vh.itemView.context,
                R.mipmap.league_bg_qrcode,
                R.mipmap.img_bg_placeholder,
                vh.itemView.findViewById<CornerImageView>(R.id.img)
            )
            vh.itemView.findViewById<TextView>(R.id.num).text = "默认背景"
        } else {
            CommonUtils.setUrlToImg(
                vh.itemView.context,
                lists[position].photo_url,
                R.mipmap.img_bg_placeholder,
                vh.itemView.findViewById<CornerImageView>(R.id.img)
            )
            // The label comes from the row index. For example, row 3 passes 3 to getFormatDay.
            vh.itemView.findViewById<TextView>(R.id.num).text = "${CommonUtils.getFormatDay(position)}"
        }

        // The index is captured at bind time. Each rebind replaces the listeners on a recycled
        // view.
        vh.itemView.findViewById<CornerImageView>(R.id.img).setOnClickListener {
            itemClickEvent?.invoke(position, lists[position])
        }
        // Outline the image while it holds focus
        vh.itemView.findViewById<CornerImageView>(R.id.img)
            .setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    vh.itemView.findViewById<CornerImageView>(R.id.img).setStrokeVisible(true)
                } else {
                    vh.itemView.findViewById<CornerImageView>(R.id.img).setStrokeVisible(false)
                }
            }
    }

    /**
     * lists is the same object given to the constructor, so clearing it also changes the caller's
     * list.
     */
    fun setDatas(data: MutableList<GetShopPhotoListResp.Photo>) {
        lists.clear()
        lists.addAll(data)
        this.notifyDataSetChanged()
    }

    /**
     * This refreshes the whole list, not only the appended range.
     */
    fun addDatas(data: MutableList<GetShopPhotoListResp.Photo>) {
        lists.addAll(data)
        this.notifyDataSetChanged()
    }


    /**
     * The holder caches no views, so onBindViewHolder looks each view up by id on every bind.
     */
    class BgViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    }
}
