// Stand-in for yelp webimageview (not served): an ImageView that shows the image at a URL.
package com.yelp.android.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WebImageView extends ImageView {
    private String mUrl;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null);
    }

    /** Loads the image off the UI thread, then on the UI thread sets it and tells the listener. */
    public void setImageUrl(String url, OnImageSetListener listener) {
        mUrl = url;
        ImageLoader.load(url, bitmap -> {
            if (url != mUrl) return;
            setImageBitmap(bitmap);
            if (listener != null) listener.onImageSet(bitmap);
        });
    }

    public void reset() {
        mUrl = null;
        setImageDrawable(null);
    }
}
