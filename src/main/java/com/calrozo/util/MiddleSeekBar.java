/*
 * A seek bar that draws a rounded bar starting at the horizontal centre and extending toward the
 * side the progress is on, with 50 treated as the centre. Offsets assume each progress unit is one
 * hundredth of the width, so the geometry lines up only when max is 100. Within 2 of the middle,
 * only a narrow centre strip is drawn. super.onDraw is never called, so this bar is all the view
 * paints. onDraw invalidates itself, so the view keeps redrawing while shown.
 */
package com.calrozo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calrozo.ui.R;

public class MiddleSeekBar extends AppCompatSeekBar {

    private static final float MIDDLE = 50f;
    public static final int NEGATIVE_VALUES = 5;
    public static final int POSITIVE_VALUES = 10;

    /**
     * Above 95% of max, the right-hand bar's corner radius tapers linearly to 0. Example: progress
     * 97.5 of 100 gives (0.975 - 0.95) / 0.05 = 0.5, so half the radius.
     */
    private static final float RELAX_CORNERS_RADIUS_PROGRESS_FACTOR = 0.95f;

    private static final float MAX = 100f;

    public float getMiddle() {
        return MIDDLE;
    }

    /**
     * Dead band: progress from 48 to 52 inclusive falls to the centre-strip branch.
     */
    private static final float INDENT = 2;
    /**
     * Half-width of the centre strip as a percentage of the width; at 1000 px that is 16 px each
     * side, spanning 484 to 516.
     */
    private static final float WIDTH_K = 1.6f;

    public MiddleSeekBar(Context context) {
        super(context);
        init();
    }

    public MiddleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MiddleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private Paint paint;
    private RectF rect;
    /**
     * Pixel radius read from a dimension resource in init.
     */
    private int roundRadius;

    private void init() {
        rect = new RectF();
        paint = new Paint();

        roundRadius = getContext().getResources().getDimensionPixelSize(R.dimen
                .pitch_slider_round_radius_xy);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        rect.set(0, 0,
                getMeasuredWidth(),
                getHeight()
        );

        // Only the right-hand branch uses the tapered radius; the other two use the full
        // roundRadius.
        float currentRadius = roundRadius;
        float progressFactor = getProgress() / ((float) getMax());

        // Near the right end the corner radius shrinks towards zero
        if(progressFactor > RELAX_CORNERS_RADIUS_PROGRESS_FACTOR){
            progressFactor = progressFactor - RELAX_CORNERS_RADIUS_PROGRESS_FACTOR;
            progressFactor = progressFactor / (1 - RELAX_CORNERS_RADIUS_PROGRESS_FACTOR);

            currentRadius = (1 - progressFactor) * roundRadius;
        }

        if (getProgress() > MIDDLE + INDENT) {
            // Example: width 1000 and progress 75 give left 500 - 16 = 484 and right 500 + 10 × 25
            // = 750.
            rect.set((int) (getMeasuredWidth() / 2 - getMeasuredWidth()/100f*WIDTH_K),
                    0,
                    (int) (getMeasuredWidth() / 2f + getMeasuredWidth() / 100f * (getProgress() - MIDDLE)),
                    getHeight()
            );

            paint.setColor(getResources().getColor(R.color.new_app_main));
            canvas.drawRoundRect(rect, currentRadius, currentRadius, paint);
        } else if (getProgress() < MIDDLE - INDENT) {
            // Example: width 1000 and progress 20 give 500 - 10 × 30 = 200 as the left edge; the
            // right edge is 516.
            float lastPos = getMeasuredWidth() / 2f - getMeasuredWidth() / 100f * (MIDDLE - getProgress());

            rect.set((int) (lastPos),
                    0,
                    (int) (getMeasuredWidth() / 2 + getMeasuredWidth()/100f*WIDTH_K),
                    getHeight()
            );

            paint.setColor(getResources().getColor(R.color.new_app_main));
            canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
        } else {
            rect.set((int) (getMeasuredWidth() / 2 - getMeasuredWidth()/100f*WIDTH_K), 0,
                    (int) (getMeasuredWidth() / 2 + getMeasuredWidth()/100f*WIDTH_K),
                    getHeight()
            );

            paint.setColor(getResources().getColor(R.color.new_app_main));
            canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
        }

        // Requesting a redraw from inside onDraw schedules the next frame, so drawing repeats
        // continuously.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asks for a redraw before the default handling updates the progress.
        invalidate();
        return super.onTouchEvent(event);
    }
}
