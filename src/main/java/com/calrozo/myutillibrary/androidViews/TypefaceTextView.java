/*
 * TextView that applies one of three cached typefaces chosen by its customTypeface XML attribute.
 */
package com.calrozo.myutillibrary.androidViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.calrozo.myutillibrary.R;
import com.calrozo.myutillibrary.System.CachedTypeface;

public class TypefaceTextView extends AppCompatTextView {

    public TypefaceTextView(Context context) {
        // An instance built in code has no attributes, so it keeps the default typeface.
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TypefaceParams);
        String customTypeface = ta.getString(R.styleable.TypefaceParams_customTypeface);
        // The TypedArray is recycled as soon as the string has been read.
        ta.recycle();
        // Only "regular", "bold" and "medium" match, compared exactly. A missing or other value
        // leaves the typeface unchanged.
        if ("regular".equals(customTypeface)) setTypeface(CachedTypeface.GetCachedTypeface(context));
        else if ("bold".equals(customTypeface)) setTypeface(CachedTypeface.GetCachedTypefaceBold(context));
        else if ("medium".equals(customTypeface)) setTypeface(CachedTypeface.GetCachedTypefaceMedium(context));
    }
}
