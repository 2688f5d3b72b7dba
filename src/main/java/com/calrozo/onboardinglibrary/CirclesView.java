/*
 * Draws a horizontal row of equal-size circle views that works as a page indicator, with one
 * circle shown as selected. initLayout must run before selectCircle, because it creates the array
 * that selectCircle walks. Calling initLayout again discards the old circles and rebuilds the row.
 */
package com.calrozo.onboardinglibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CirclesView extends LinearLayout{
    /**
     * Circles in display order; index i matches the position passed to selectCircle.
     */
    private View[] view;

    public CirclesView(Context context) {
        super(context);
    }

    public CirclesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CirclesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void initLayout(Context context, int count){
        removeAllViews();

        // Count must be at least one, because the first circle is added without checking the
        // length.
        view = new View[count];

        for (int i = 0; i < view.length; i++){
            view[i] = new View(context);
            view[i].setBackgroundResource(R.drawable.circle_unselected);
        }

        float radius = getResources().getDimensionPixelSize(R.dimen.default_circle_radius);
        LayoutParams params = new LayoutParams((int) radius, (int)radius);
        // A single params object with a left margin is shared by every circle after the first, so
        // a count of 3 gives circle, gap, circle, gap, circle, with no gap before the first.
        LayoutParams paramsForRest = new LayoutParams((int) radius, (int)radius);

        paramsForRest.leftMargin = getResources().getDimensionPixelSize(R.dimen.default_circle_spacing);

        addView(view[0], params);
        for (int i = 1; i < view.length; i++){
            addView(view[i], paramsForRest);
        }
    }

    /**
     * Resets every circle before marking one, so only one looks selected; position must be from 0
     * to count minus one.
     */
    public void selectCircle(int position){
        for (int i = 0; i < view.length; i++){
            view[i].setBackgroundResource(R.drawable.circle_unselected);
        }

        view[position].setBackgroundResource(R.drawable.circle_selected);
    }
}
