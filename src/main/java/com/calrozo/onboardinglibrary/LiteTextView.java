/*
 * A TextView that applies the cached light font in each of its three constructors, so it gets that
 * font whether built in code or inflated from XML.
 */
package com.calrozo.onboardinglibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LiteTextView extends TextView {


    public LiteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LiteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiteTextView(final Context context) {
        super(context);
        init();
    }

    /**
     * Skipped when isInEditMode() is true, so the layout editor's preview never loads the font
     * asset.
     */
    private void init() {
        if (!isInEditMode()) {
            setTypeface(CachedTypeface.getLiteTypeface(getContext()));
        }
    }

}
