/*
 * Draws a single stroked arc with round caps inside the view, from a start angle through a sweep
 * angle set by the caller. The arc's bounding rectangle is the view's bounds inset by the stroke
 * width. It is recomputed both on resize and when the paint parameters change, so either may come
 * first.
 */
package com.calrozo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

public class ArcView extends View {
    public ArcView(Context context) {
        super(context);

    }

    public ArcView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private Paint mPaint = new Paint();
    private int mWidth;
    private int mHeight;
    private int mAngle = 0;
    private int mStartAngle = 0;
    private RectF mRect = new RectF();
    private int mStrokeWidth = 0;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth  = w;
        mHeight = h;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        setupCoordsRect();
    }

    public void setPaintParams(int color, int strokeWidth)
    {
        mPaint.setColor(color);
        mPaint.setStrokeWidth(strokeWidth);
        mStrokeWidth = strokeWidth;
        setupCoordsRect();
    }

    /**
     * The indent works out to just the stroke width, so a 200x100 view with stroke 10 gets the
     * rect (10, 10, 190, 90); a rect that isn't square makes the arc elliptical.
     */
    private void setupCoordsRect()
    {
        int circleW = mWidth;
        if (mWidth > mHeight)
            circleW = mHeight;
        int indent = circleW - (circleW - mStrokeWidth);
        mRect.set(indent, indent, mWidth - indent, mHeight - indent);
    }

    /**
     * Angles are in degrees, as Canvas.drawArc takes them; these setters only store values and
     * don't trigger a redraw.
     */
    public void setStartAngle(int startAngle)
    {
        mStartAngle = startAngle;
    }

    public void setAngle(int angle)
    {
        mAngle = angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0x00000000);

        // useCenter false draws only the stroked curve, without lines to the centre.
        canvas.drawArc(mRect, mStartAngle, mAngle, false, mPaint);
    }
}
