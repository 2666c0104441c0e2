/*
 * An ImageView whose outline has its top-right and bottom-left corners cut diagonally by
 * clipLength. Both constructors set a transparent stroke and a default cut length. onDraw rebuilds
 * the path from the current size, strokes it, then clips, so the image drawn by super.onDraw is
 * confined to the shape. setStrokeVisible makes the stroke white or transparent and redraws.
 */
package com.solroto.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.solroto.R

class CornerImageView : ImageView {

    var paint = Paint()
    lateinit var path: Path
    var clipLength=0f

    constructor(context: Context) : super(context) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimensionPixelSize(R.dimen.unit_4).toFloat()
        paint.color = resources.getColor(R.color.transparent)
        paint.isAntiAlias = true
        path = Path()
        clipLength = resources.getDimensionPixelSize(R.dimen.unit_15).toFloat()

        setLayerType(View.LAYER_TYPE_SOFTWARE,null)

    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {


        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimensionPixelSize(R.dimen.unit_4).toFloat()
        paint.color = resources.getColor(R.color.transparent)
        paint.isAntiAlias = true
        path = Path()
        clipLength = resources.getDimensionPixelSize(R.dimen.unit_15).toFloat()

        setLayerType(View.LAYER_TYPE_SOFTWARE,null)

    }


    /**
     * The path is rebuilt from width and height on every draw, so a resize needs no extra call.
     * The stroke is drawn before the clip and is centered on the path, so half its width along the
     * view edges falls outside the bounds.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.apply {
            path.reset()
            path.moveTo(0f, 0f)
            path.lineTo(width - clipLength, 0f)
            path.lineTo(width.toFloat(), clipLength)
            path.lineTo(width.toFloat(), height.toFloat())
            path.lineTo(clipLength, height.toFloat())
            path.lineTo(0f,height - clipLength)
            path.close()

            drawPath(path, paint)
            clipPath(path)

        }




        super.onDraw(canvas)
    }


    /**
     *   显示描边
     */
    fun setStrokeVisible(visible: Boolean) {
        if (visible) {
            paint.color = resources.getColor(R.color.white)
        } else {
            paint.color = resources.getColor(R.color.transparent)

        }
        invalidate()
    }

}
