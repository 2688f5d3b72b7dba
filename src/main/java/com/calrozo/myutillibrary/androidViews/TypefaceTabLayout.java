/*
 * TabLayout that reads a customTypeface attribute once at construction. Each time a tab is added
 * through addTab(Tab), it sets that typeface on every TextView directly inside the new tab's view.
 * init picks the typeface from the TypefaceParams styleable; the one-argument constructor skips
 * init, leaving mTypeface null.
 */
package com.calrozo.myutillibrary.androidViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrozo.myutillibrary.R;
import com.calrozo.myutillibrary.System.CachedTypeface;

public class TypefaceTabLayout extends TabLayout {

	private Typeface mTypeface = null;

	public TypefaceTabLayout(Context context) {
		super(context);
	}

	public TypefaceTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TypefaceTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs){
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TypefaceParams);
	    String customTypeface = ta.getString(R.styleable.TypefaceParams_customTypeface);

        // An absent or unmatched value keeps mTypeface null, and that null is still passed to
        // setTypeface for each tab.
        if(customTypeface != null){
            switch (customTypeface) {
                case "regular":
                    mTypeface = CachedTypeface.GetCachedTypeface(context);
                    break;
                case "bold":
                    mTypeface = CachedTypeface.GetCachedTypefaceBold(context);
                    break;
                case "medium":
                    mTypeface = CachedTypeface.GetCachedTypefaceMedium(context);
                    break;
            }
        }

        ta.recycle();
    }

    @Override
    public void addTab(Tab tab) {
        super.addTab(tab);
        // Relies on the layout's first child holding one view per tab in position order, so the
        // tab's position indexes its view. Only direct TextView children of that view are changed.
        ViewGroup mainView = (ViewGroup) getChildAt(0);
        ViewGroup tabView = (ViewGroup) mainView.getChildAt(tab.getPosition());
        int tabChildCount = tabView.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabView.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(mTypeface);
            }
        }
    }
}
