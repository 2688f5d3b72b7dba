/*
 * Custom View that draws a circular progress ring from up to three arcs sharing one stroke Paint:
 * an optional full background circle, a primary arc, and an optional secondary arc that continues
 * where the primary ends. setStyle sets the colors and stroke width, and setProgress turns two
 * fractions into angles and requests a redraw. onSizeChanged stores the size that onDraw uses to
 * fit the ring.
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

public class DoubleArcProgressBar extends View {

    private float strokeWidth;

    private int colorPrimary;

    private int colorSecondary;

    private int colorBackground;

    private boolean hasSecondary;

    private boolean hasBackground;

    private float sweepPrimary;

    private float sweepSecondary;

    private float angleFromPrimary;

    private float angleFromSecondary;

    private int h;

    private int w;

    private Paint paint;

    private RectF rectF;

    public DoubleArcProgressBar(Context context) {
        super(context);
        init(context);
    }

    public DoubleArcProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoubleArcProgressBar(Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DoubleArcProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        h = 0;
        w = 0;
        paint = null;
        rectF = new RectF();
        setStyle(Color.GREEN, Color.GREEN, 5f, false, Color.TRANSPARENT);
        sweepSecondary = 0;
        angleFromSecondary = 0;
        sweepPrimary = 0;
        angleFromPrimary = 0;
        hasBackground = false;
    }

    /**
     * Progress values are fractions of a full turn starting at the top, which is -90 degrees
     * because Canvas angles run clockwise from 3 o'clock. Example: 0.25 and 0.5 give a primary arc
     * from -90 sweeping 90, then a secondary arc from 0 sweeping 180.
     */
    public void setProgress(boolean hasSecondary, float progressPrimary, float progressSecondary){
        angleFromPrimary = -90;
        sweepPrimary = 360 * progressPrimary;
        angleFromSecondary = -90 + sweepPrimary;
        sweepSecondary = 360 * progressSecondary;
        this.hasSecondary = hasSecondary;
        invalidate();
    }

    /**
     * Replaces the Paint and the stored colors but does not call invalidate, so a change appears
     * only at the next redraw, for example after setProgress.
     */
    public void setStyle(int colorPrimary, int colorSecondary, float stroke, boolean hasBackground, int colorBackground){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(colorPrimary);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        strokeWidth = stroke;
        this.colorPrimary = colorPrimary;
        this.colorSecondary = colorSecondary;
        this.hasBackground = hasBackground;
        this.colorBackground = colorBackground;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        w = width;
        h = height;
        super.onSizeChanged(width, height, oldW, oldH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        // Insets the oval by half the stroke so the whole stroke stays inside the view; with w =
        // 100 and stroke 10 the oval spans 5 to 95.
        rectF.set(0 + (strokeWidth / 2), 0 + (strokeWidth / 2), w - (strokeWidth / 2), h - (strokeWidth / 2));

        if(hasBackground) {
            paint.setColor(colorBackground);
            canvas.drawArc(rectF, 0, 360, false, paint);
        }

        // The color is reset before each arc because all arcs share one Paint. Arcs are drawn as
        // background, primary, then secondary, so later arcs cover earlier ones.
        paint.setColor(colorPrimary);
        canvas.drawArc(rectF, angleFromPrimary, sweepPrimary, false, paint);

        if(hasSecondary) {
            paint.setColor(colorSecondary);
            canvas.drawArc(rectF, angleFromSecondary, sweepSecondary, false, paint);
        }
    }
}
