/*
 * Custom View that draws a knob indicator: a full background circle and, over it, a round-capped
 * arc whose start and sweep, in degrees, are set separately. setStyle builds both Paints and
 * redraws, and setAngle sets the sweep and redraws. onSizeChanged records the size that onDraw
 * uses to fit both circles.
 */
package com.calrozo.myutillibrary.androidViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

public class KnobControlCircleView extends View {

    private float strokeWidthPx;

    private float backgroundStrokeWidthPx;

    private int colorBackground;

    private int color;

    private int h;

    private int w;

    private float sweepAngle;

    private float startAngle;

    private Paint paintMain;

    private Paint paintBackground;

    private RectF rectF;

    /**
     * Canvas angles run clockwise from 3 o'clock, so 90 starts the arc at the bottom of the
     * circle.
     */
    private static final int DEFAULT_START_DEGREE = 90;

    public KnobControlCircleView(Context context) {
        super(context);
        init(context);
    }

    public KnobControlCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KnobControlCircleView(Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public KnobControlCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        h = 0;
        w = 0;
        rectF = new RectF();
        // Both colors are 0, which is fully transparent, so nothing shows until setStyle is called
        // with real colors; the sweep starts at 0.
        setStyle(0, 0, 1.0f, 1.0f);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        w = width;
        h = height;
        super.onSizeChanged(width, height, oldW, oldH);
    }

    public void setStyle(int colorMain, int colorBg, float strokeWidthMain, float strokeWidthBg) {
        setStyle(colorMain, colorBg, strokeWidthMain, strokeWidthBg, DEFAULT_START_DEGREE);
    }

    public void setStyle(int colorMain, int colorBg, float strokeWidthMain, float strokeWidthBg, float startAngle) {
        paintMain = new Paint();
        paintMain.setAntiAlias(true);
        paintMain.setFilterBitmap(true);
        paintMain.setColor(colorMain);
        paintMain.setStrokeWidth(strokeWidthMain);
        paintMain.setStyle(Paint.Style.STROKE);
        paintMain.setStrokeCap(Paint.Cap.ROUND);

        paintBackground = new Paint();
        paintBackground.setAntiAlias(true);
        paintBackground.setFilterBitmap(true);
        paintBackground.setColor(colorBg);
        paintBackground.setStrokeWidth(strokeWidthBg);
        paintBackground.setStyle(Paint.Style.STROKE);
        paintBackground.setStrokeCap(Paint.Cap.ROUND);

        strokeWidthPx = strokeWidthMain;
        backgroundStrokeWidthPx = strokeWidthBg;
        colorBackground = colorBg;
        color = colorMain;
        this.startAngle = startAngle;
        invalidate();
    }

    /**
     * The angle is a sweep in degrees measured from startAngle, not an absolute position.
     */
    public void setAngle(float angle) {
        sweepAngle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        // The background ring is inset by half the average of both strokes, while the main arc is
        // inset by half its own stroke. Example: a main stroke of 10 and a background stroke of 4
        // give an inset of 3.5 for the background and 5 for the main arc.
        float commonStroke = (backgroundStrokeWidthPx + strokeWidthPx) / 2.0f;

        rectF.set(
                0 + commonStroke / 2,
                0 + commonStroke / 2,
                w - commonStroke / 2,
                h - commonStroke / 2);

        // Drawn first so the main arc paints over it.
        canvas.drawArc(rectF, 0, 360, false, paintBackground);

        rectF.set(
                0 + (strokeWidthPx / 2),
                0 + (strokeWidthPx / 2),
                w - (strokeWidthPx / 2),
                h - (strokeWidthPx / 2));

        // The round cap extends each end of the arc by half the stroke width beyond the swept
        // angle.
        canvas.drawArc(rectF, startAngle, sweepAngle, false, paintMain);
    }
}
