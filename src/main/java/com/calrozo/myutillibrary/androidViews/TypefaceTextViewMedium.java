/*
 * TypefaceTextView subclass that sets the medium typeface from CachedTypeface in every
 * constructor.
 */
package com.calrozo.myutillibrary.androidViews;

import android.content.Context;
import android.util.AttributeSet;

import com.calrozo.myutillibrary.System.CachedTypeface;

public class TypefaceTextViewMedium extends TypefaceTextView{

    public TypefaceTextViewMedium(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public TypefaceTextViewMedium(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public TypefaceTextViewMedium(Context context){
        super(context);
        init();
    }

    /**
     * Runs after the superclass constructor finishes, so this medium typeface replaces any
     * typeface set there.
     */
    private void init(){
        setTypeface(CachedTypeface.GetCachedTypefaceMedium(getContext()));
    }
}
