/*
 * Ad entry parsed from the ads JSON; getImage returns imageLarge when the isTablet resource is
 * true, otherwise imageSmall.
 */
package com.calrozo.data.dto;

import android.content.Context;

import com.calrozo.ui.R;

public class AdItem {
    public Integer id;
    public String name;
    public String imageSmall;
    public String imageLarge;
    public String link;
    public Integer postId;
    public Integer orderBy;

    public String getImage(Context context) {
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            return imageLarge;
        } else {
            return imageSmall;
        }
    }
}
