/*
 * RecyclerView adapter that shows one ad image per item with a position counter, and opens the
 * ad's link in a viewer activity when the image is tapped. It copies the given ad array into its
 * own list at construction, and each bind reads the large image URL and the list size from that
 * list. Each tap is reported to Google Analytics by ad name before the link is opened.
 */
package com.calrozo.ui.view.AdsFlipper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrozo.googleanalyticslibrary.GoogleAnalyticsUtil;
import com.calrozo.myutillibrary.otherUtils.MiscUtils;
import com.calrozo.ui.R;
import com.yelp.android.webimageview.WebImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class AdsFlipperAdapter extends RecyclerView.Adapter<AdsFlipperAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        WebImageView mWebImageView;
        TextView mCounter;
        int mBoundPosition;

        public ViewHolder(FrameLayout frameLayout) {
            super(frameLayout);
            mWebImageView = (WebImageView) frameLayout.findViewById(R.id.ads_flipper_ad_image_view);
            mCounter = (TextView) frameLayout.findViewById(R.id.ads_flipper_ad_text_counter);

            // Tints the counter's background with the app's main color once per holder, so
            // rebinding a recycled holder doesn't repeat it.
            MiscUtils.setViewBackgroundTint(mCounter, mCounter.getResources().getColor(R.color.new_app_main));
        }
    }

    private Activity mActivity;
    private ArrayList<AdsFlipperAd> mDataSet;


    public AdsFlipperAdapter(Activity activity, AdsFlipperAd[] dataSet) {
        mActivity = activity;
        // Copies the array into an ArrayList, so later changes to the caller's array slots don't
        // reach the adapter; a null array makes Arrays.asList throw.
        mDataSet = new ArrayList<>(Arrays.asList(dataSet));
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(
                parent.getContext());
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.ads_flipper_ad, parent, false);
        ViewHolder vh = new ViewHolder(frameLayout);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mBoundPosition = position;
        holder.mWebImageView.setImageUrl(mDataSet.get(position).imageLarge);
        // Shows a one-based counter, for example "3/5" for position 2 of five ads.
        holder.mCounter.setText("" + (position + 1) + "/" + mDataSet.size());

        holder.mWebImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's current adapter position at click time rather than the bound
                // position, so the ad opened matches what the holder shows now.
                String link = mDataSet.get(holder.getAdapterPosition()).link;
                String name = mDataSet.get(holder.getAdapterPosition()).name;
                GoogleAnalyticsUtil.trackOpenAd(mActivity, name);
                // The system picks the activity for ACTION_VIEW from the link's scheme; if none
                // can handle it, startActivity throws ActivityNotFoundException.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
