package com.calrozo.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.yelp.android.webimageview.WebImageView;

/** The preview thumbnail of a preset's video, loaded from its URL. */
public class VideoThumbWebImageView extends WebImageView {
    public VideoThumbWebImageView(Context context) {
        super(context);
    }

    /**
     * Needed when the view is inflated from an XML layout.
     */
    public VideoThumbWebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
