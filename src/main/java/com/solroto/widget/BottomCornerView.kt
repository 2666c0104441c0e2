/*
 * Draws a rectangle with its bottom-left corner cut off diagonally, strokes the outline and clips
 * later drawing to that shape. Both constructors set the same stroke paint and cut size. onDraw
 * rebuilds the path from the current size on every draw. setStrokeVisible switches the stroke
 * between transparent and white and asks for a redraw.
 */
package com.solroto.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.solroto.R

class BottomCornerView : View {

    var paint = Paint()
    lateinit var path: Path
    var clipLength=0f

    constructor(context: Context) : super(context) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = resources.getDimensionPixelSize(R.dimen.unit_4).toFloat()
        paint.color = resources.getColor(R.color.transparent)
        paint.isAntiAlias = true
        path = Path()
        // Length of the diagonal cut along each edge at the bottom-left corner; for example, with
        // 15 px on a 100×60 view the cut joins (15,60) to (0,45).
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
     * The stroke is drawn before clipPath, so only what super.onDraw draws afterwards is confined
     * to the shape. The stroke is centered on the path, so half its width along the outer edges
     * lies outside the view bounds.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.apply {
            path.reset()
            path.moveTo(0f, 0f)
            path.lineTo(width.toFloat(), 0f)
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
