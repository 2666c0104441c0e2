/*
 * Clips an image view's drawing to a rectangle with curved corners. onLayout caches the view's
 * size, and onDraw later reads it to build a path, set an anti-aliasing draw filter and clip the
 * canvas before the superclass draws the image.
 */
package com.solroto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义圆角矩形ImageView
 */

public class RoundImageView extends AppCompatImageView {

    /**
     * Both stay 0 until the first layout, so onDraw skips clipping until then.
     */
    private float width, height;
    private Path path;
    private PaintFlagsDrawFilter filter;

    public RoundImageView(Context ctx) {
        this(ctx, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Canvas.clipPath is not supported on hardware-accelerated canvases before API 18, so
        // those versions draw this view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //画笔标志，平滑
        filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        //抗锯齿
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // This paint is applied when the view is composited through a layer, such as the
            // software layer set above on API 17.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            setLayerPaint(paint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // If either side is 12 px or less, the image draws unclipped.
        if (width > 12 && height > 12) {
            // Each corner is a quadratic curve with the corner as its control point and a 120 px
            // inset, at most half the shorter side. For a 400 px width, the top edge runs from 120
            // to 280.
            float r = Math.min(12 * 10, Math.min(width, height) / 2);
            // The path is rebuilt on every draw from the cached size, so it follows any size
            // change.
            path = new Path();
            path.moveTo(r, 0);
            path.lineTo(width - r, 0);
            path.quadTo(width, 0, width, r);
            path.lineTo(width, height - r);
            path.quadTo(width, height, width - r, height);
            path.lineTo(r, height);
            path.quadTo(0, height, 0, height - r);
            path.lineTo(0, r);
            path.quadTo(0, 0, r, 0);

            canvas.setDrawFilter(filter);
            //裁剪画图到圆角矩形范围内
            canvas.clipPath(path);
        }
        // The canvas is clipped before this call, so the image appears only inside the path.
        super.onDraw(canvas);
    }
}
