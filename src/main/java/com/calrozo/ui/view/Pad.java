/*
 * Frame layout that fills itself from the pad layout resource. Every constructor calls init, so
 * the children exist whether the view is created in code or from XML.
 */
package com.calrozo.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calrozo.ui.R;

public class Pad extends FrameLayout {

    public Pad(@NonNull Context context) {
        super(context);
        init(context);
    }

    public Pad(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public Pad(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public Pad(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context)
    {
        // With this as the root, inflate attaches the layout's views as children of this Pad
        // rather than returning a separate tree.
        inflate(context, R.layout.pad, this);

    }
}
