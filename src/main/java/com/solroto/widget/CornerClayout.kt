/*
 * Shapes a ConstraintLayout as a rectangle with its top-right and bottom-left corners cut
 * diagonally. onDraw lets the layout draw first, then outlines the shape and replaces the canvas
 * clip with it. View.draw runs dispatchDraw after onDraw on the same canvas, so the clip also
 * bounds the children. Stroke color, cut length and stroke width can be changed later, and each
 * setter calls invalidate so the next onDraw rebuilds the path from them.
 */
package com.solroto.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import com.solroto.R

class CornerClayout : ConstraintLayout {

    var paint = Paint()
    lateinit var path: Path
    var clipLength = 0f

    constructor(context: Context) : super(context) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimensionPixelSize(R.dimen.unit_4).toFloat()
        paint.color = resources.getColor(R.color.transparent)
        paint.isAntiAlias = true
        path = Path()

        clipLength = resources.getDimensionPixelSize(R.dimen.unit_23).toFloat()

        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimensionPixelSize(R.dimen.unit_4).toFloat()
        paint.color = resources.getColor(R.color.transparent)
        paint.isAntiAlias = true
        path = Path()
        clipLength = resources.getDimensionPixelSize(R.dimen.unit_23).toFloat()

        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.apply {

            path.reset()
            path.moveTo(0f, 0f)
            // The top edge stops clipLength short of the right side; for example, width 200 and
            // clipLength 23 give the corner points (177,0) and (200,23).
            path.lineTo(width - clipLength, 0f)
            path.lineTo(width.toFloat(), clipLength)
            path.lineTo(width.toFloat(), height.toFloat())
            path.lineTo(clipLength, height.toFloat())
            path.lineTo(0f, height - clipLength)
            path.close()

            drawPath(path, paint)
            // REPLACE discards whatever clip the canvas already had instead of intersecting with
            // it, so this shape alone bounds the drawing that follows.
            clipPath(path, Region.Op.REPLACE)

        }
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

    /**
     *重新设置裁剪长度
     */
    fun resetClipLength(length: Float) {
        clipLength = length
        invalidate()
    }

    /**
     *重新设置描边宽度
     */
    fun resetStrokeWidth(width: Float) {
        paint.strokeWidth = width
        invalidate()
    }

}
