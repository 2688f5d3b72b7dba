// Stand-in for yelp webimageview (not served).
package com.yelp.android.webimageview;

import android.graphics.Bitmap;

public interface OnImageSetListener {
    void onImageSet(Bitmap imageBitmap);
}
