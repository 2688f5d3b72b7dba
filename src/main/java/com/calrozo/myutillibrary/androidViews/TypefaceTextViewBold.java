/*
 * TypefaceTextView subclass that sets the bold typeface from CachedTypeface in every constructor.
 */
package com.calrozo.myutillibrary.androidViews;

import android.content.Context;
import android.util.AttributeSet;

import com.calrozo.myutillibrary.System.CachedTypeface;

public class TypefaceTextViewBold extends TypefaceTextView{

    public TypefaceTextViewBold(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public TypefaceTextViewBold(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public TypefaceTextViewBold(Context context){
        super(context);
        init();
    }

    /**
     * Runs after the superclass constructor finishes, so this bold typeface replaces any typeface
     * set there.
     */
    private void init(){
        setTypeface(CachedTypeface.GetCachedTypefaceBold(getContext()));
    }
}
