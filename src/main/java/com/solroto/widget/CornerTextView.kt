/*
 * A TextView with its top-right and bottom-left corners cut diagonally by clipLength. onDraw
 * strokes the path and then clips, so the text drawn afterwards by super.onDraw is hidden outside
 * the shape, while the stroke itself is drawn before the clip and is not affected by it.
 * setStrokeVisible toggles the stroke between white and transparent, and resetStrokeWidth changes
 * its thickness; both force a redraw.
 */
package com.solroto.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.solroto.R

class CornerTextView : TextView {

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


    override fun onDraw(canvas: Canvas?) {
        canvas?.apply {
            path.reset()
            path.moveTo(0f, 0f)
            // For example, with width 120 and clipLength 15 the top edge ends at (105,0) and the
            // right edge starts at (120,15). The bottom-left cut likewise joins (15,height) to
            // (0,height−15).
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


    /**
     *重新设置描边宽度
     */
    fun resetStrokeWidth(width: Float) {
        // The value is used as pixels as given, whereas the constructors read a dimension
        // resource. Only the paint changes; the path keeps its shape.
        paint.strokeWidth = width
        invalidate()
    }

}
