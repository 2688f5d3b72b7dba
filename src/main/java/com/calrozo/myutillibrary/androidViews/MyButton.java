/*
 * AppCompatButton that reads its own attributes from the MyButton styleable to pick a font from
 * FontsCache and an optional background tint. Only the constructors that receive an AttributeSet
 * apply these; the one-argument constructor keeps the button's defaults.
 */
package com.calrozo.myutillibrary.androidViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.calrozo.myutillibrary.R;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;

public class MyButton extends AppCompatButton {

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setCustomFont(context, attrs);
		setBackgroundTintCompat(context, attrs);
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setCustomFont(context, attrs);
		setBackgroundTintCompat(context, attrs);
	}

	public void setCustomFont(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyButton);

		String typeface = ta.getString(R.styleable.MyButton_myTypeface);
		String style = ta.getString(R.styleable.MyButton_myStyle);
		// A missing typeface falls back to roboto and a missing style to bold. For example,
		// myStyle light alone gives roboto_light, loaded from fonts/roboto_light.ttf.
		if (typeface == null) {
			typeface = FontsCache.DEFAULT_TYPEFACE_NAME;
		}
		if(style != null) {
			setTypeface(FontsCache.getCachedTypeface(getContext(), FontsCache.formatTypefaceName(typeface, style)));
		} else {
			setTypeface(FontsCache.getCachedTypeface(getContext(), FontsCache.formatTypefaceName(typeface, FontsCache.DEFAULT_STYLE_BUTTON)));
		}
		ta.recycle();
	}

	public void setBackgroundTintCompat(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyButton);
		int bgTintColor = ta.getColor(R.styleable.MyButton_myBgTint, 0);
		// A color of 0, which is also the default when the attribute is absent, counts as no tint.
		if (bgTintColor != 0) {
			MiscUtils.setViewBackgroundTint(this, bgTintColor);
		}
		ta.recycle();
	}
}
