/*
 * Plain holder for one flipper ad, filled field by field from a JSON object whose keys are the
 * constants below.
 */
package com.calrozo.ui.view.AdsFlipper;

public class AdsFlipperAd {
    public static final String LDP_NETWORK_IMAGE_PARAM_ID = "id";
    public static final String LDP_NETWORK_IMAGE_PARAM_NAME = "name";
    public static final String LDP_NETWORK_IMAGE_PARAM_IMAGE_LARGE = "imageLarge";
    public static final String LDP_NETWORK_IMAGE_PARAM_IMAGE_SMALL = "imageSmall";
    public static final String LDP_NETWORK_IMAGE_PARAM_LINK = "link";
    public static final String LDP_NETWORK_IMAGE_PARAM_ORDER_BY = "orderBy";
    public static final String LDP_NETWORK_IMAGE_PARAM_POST_ID = "postId";

    public int id;
    public String name;
    public String imageLarge;
    public String imageSmall;
    public String link;
    public int orderBy;
    /**
     * Defaults to 0 because the parser sets it only when the JSON object has a postId key.
     */
    public int postId = 0;
}
