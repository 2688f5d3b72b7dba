/*
 * TypefaceTextView subclass that sets the black typeface from CachedTypeface in every constructor.
 */
package com.calrozo.myutillibrary.androidViews;

import android.content.Context;
import android.util.AttributeSet;

import com.calrozo.myutillibrary.System.CachedTypeface;

public class TypefaceTextViewBlack extends TypefaceTextView{

    public TypefaceTextViewBlack(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public TypefaceTextViewBlack(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public TypefaceTextViewBlack(Context context){
        super(context);
        init();
    }

    /**
     * Runs after the superclass constructor finishes, so this black typeface replaces any typeface
     * set there.
     */
    private void init(){
        setTypeface(CachedTypeface.GetCachedTypefaceBlack(getContext()));
    }
}
