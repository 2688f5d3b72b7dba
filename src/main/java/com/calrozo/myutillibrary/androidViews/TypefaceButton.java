/*
 * AppCompatButton whose TypefaceParams attributes choose one of three CachedTypeface fonts and an
 * optional background tint. Only the constructors given an AttributeSet apply them; the
 * one-argument constructor keeps the defaults.
 */
package com.calrozo.myutillibrary.androidViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.calrozo.myutillibrary.R;
import com.calrozo.myutillibrary.System.CachedTypeface;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;

public class TypefaceButton extends AppCompatButton {

	public TypefaceButton(Context context) {
		super(context);
	}

	public TypefaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setCustomFont(context, attrs);
		setBackgroundTintCompat(context, attrs);
	}

	public TypefaceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setCustomFont(context, attrs);
		setBackgroundTintCompat(context, attrs);
	}

	public void setCustomFont(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TypefaceParams);

		String customTypeface = ta.getString(R.styleable.TypefaceParams_customTypeface);

		// Only regular, bold and medium are matched; an absent or other value leaves the typeface
		// the button already has.
		if(customTypeface != null){
			switch (customTypeface) {
				case "regular":
					setTypeface(CachedTypeface.GetCachedTypeface(context));
					break;
				case "bold":
					setTypeface(CachedTypeface.GetCachedTypefaceBold(context));
					break;
				case "medium":
					setTypeface(CachedTypeface.GetCachedTypefaceMedium(context));
					break;
			}
		}

		ta.recycle();
	}

	public void setBackgroundTintCompat(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TypefaceParams);
		int bgTintColor = ta.getColor(R.styleable.TypefaceParams_bgTint, 0);
		// 0 is both the default when bgTint is absent and the marker for no tint, so a fully
		// transparent tint is never applied.
		if (bgTintColor != 0) {
			MiscUtils.setViewBackgroundTint(this, bgTintColor);
		}
		ta.recycle();
	}
}
