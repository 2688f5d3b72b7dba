/*
 * ImageView that fills the width it is offered and sets its height from an aspect ratio. The ratio
 * is 16:9 after setMaintainAspectRatio16To9(true), otherwise the drawable's intrinsic width over
 * its height. With no drawable it measures as a plain ImageView.
 */
package com.calrozo.myutillibrary.androidViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class GrowImageView extends AppCompatImageView {
    private boolean mIsAspectRatio16To9 = false;

    public GrowImageView(Context context) {
        super(context);
    }

    public GrowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does not request a new layout, so the change takes effect only at the next measure pass.
     */
    public void setMaintainAspectRatio16To9(boolean isAspectRatio16To9){
        mIsAspectRatio16To9 = isAspectRatio16To9;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float drawableRatio;
        Drawable d = getDrawable();
        if(d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        } else {
            float dHeight = d.getIntrinsicHeight();
            float dWidth = d.getIntrinsicWidth();
            drawableRatio = dWidth / dHeight;
        }

        // Example: width 1080 at 16:9 gives height (int)(1080 / 1.778) = 607; a 400x200 drawable
        // gives ratio 2 and height 540.
        float newRatio = mIsAspectRatio16To9 ? 16f/9f : drawableRatio;

        // Full available width, height derived from the aspect ratio
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int)(width/newRatio),MeasureSpec.EXACTLY));
    }
}
