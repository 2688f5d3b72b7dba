/*
 * TypefaceTextView subclass that sets the light typeface from CachedTypeface in every constructor.
 */
package com.calrozo.myutillibrary.androidViews;

import android.content.Context;
import android.util.AttributeSet;

import com.calrozo.myutillibrary.System.CachedTypeface;

public class TypefaceTextViewLight extends TypefaceTextView{

    public TypefaceTextViewLight(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public TypefaceTextViewLight(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public TypefaceTextViewLight(Context context){
        super(context);
        init();
    }

    /**
     * Runs after the superclass constructor finishes, so this light typeface replaces any typeface
     * set there.
     */
    private void init(){
        setTypeface(CachedTypeface.GetCachedTypefaceLight(getContext()));
    }
}
