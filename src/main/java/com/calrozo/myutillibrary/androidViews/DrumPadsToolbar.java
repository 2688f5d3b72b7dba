/*
 * Toolbar that, in every constructor, sets its absolute and relative content insets to zero so
 * content starts at the edges. It then passes the medium typeface from CachedTypeface to
 * MiscUtils.setAppCompatToolbarTitleTypeface for its title.
 */
package com.calrozo.myutillibrary.androidViews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.calrozo.myutillibrary.System.CachedTypeface;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;

public class DrumPadsToolbar extends Toolbar {

    public DrumPadsToolbar(Context context) {
        super(context);
        init(context);
    }

    public DrumPadsToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrumPadsToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Both kinds are zeroed, so neither the absolute values nor the start/end values leave a
        // gap.
        setContentInsetsAbsolute(0, 0);
        setContentInsetsRelative(0, 0);
        MiscUtils.setAppCompatToolbarTitleTypeface(this,
                CachedTypeface.GetCachedTypefaceMedium(getContext()));
    }

}
