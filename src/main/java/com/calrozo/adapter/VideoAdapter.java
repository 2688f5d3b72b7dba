/*
 * Feeds a list of video entries through ArrayAdapter, with one view type per VideoItem.Type value
 * so recycled views are reused only for rows of the same type. Instagram and YouTube header rows
 * share a header layout whose logo, label and button are set once at inflation. Each header button
 * opens a link from string resources with an ACTION_VIEW intent. Every other row is rebound on
 * each call with name, description, image, a new-video badge from PreferenceUtil, and the item
 * itself as the view's tag.
 */
package com.calrozo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrozo.data.dto.VideoItem;
import com.calrozo.ui.R;
import com.calrozo.util.PreferenceUtil;
import com.yelp.android.webimageview.WebImageView;

import java.util.List;

public class VideoAdapter extends ArrayAdapter<VideoItem>
{
    public VideoAdapter(Context context, List<VideoItem> items)
    {
        super(context, 0, items);
    }

    @Override
    public int getViewTypeCount()
    {
        // Must cover every enum value, because getItemViewType returns the ordinal and each type
        // has to be below this count.
        return VideoItem.Type.values().length;
    }

    @Override
    public int getItemViewType(int position)
    {
        VideoItem item = getItem(position);
        return item.type.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Get type for item
        int viewType = getItemViewType(position);

        // Maps the ordinal back to the enum to pick which layout branch runs.
        VideoItem.Type type = VideoItem.Type.values()[viewType];

        if (type == VideoItem.Type.INSTAGRAM_HEADER)
        {
            // Header content is fixed for each type, so it is set only when inflating; a recycled
            // header of the same type is returned unchanged.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_videofeed_header, parent, false);
                TextView accountText = (TextView) convertView.findViewById(R.id.tvAccount);
                Button button = (Button) convertView.findViewById(R.id.btnActionOpen);
                ImageView logo = (ImageView) convertView.findViewById(R.id.ivLogo);

                logo.setImageResource(R.drawable.im_instagram_logo);
                accountText.setText(R.string.videofeed_label_instagram);
                button.setText(R.string.videofeed_button_showInstagram);

                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens the Instagram link held in a string resource with whatever app
                        // handles ACTION_VIEW.
                        intent.setData(Uri.parse(getContext().getString(R.string.pref_instagram_link)));

                        getContext().startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        if (type == VideoItem.Type.YOUTUBE_HEADER)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_videofeed_header, parent, false);
                TextView accountText = (TextView) convertView.findViewById(R.id.tvAccount);
                Button button = (Button) convertView.findViewById(R.id.btnActionOpen);
                ImageView logo = (ImageView) convertView.findViewById(R.id.ivLogo);

                logo.setImageResource(R.drawable.im_youtube_logo);
                accountText.setText(R.string.videofeed_label_youtubeAccount);
                button.setText(R.string.videofeed_button_watchMoreOnYoutube);

                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Same as the Instagram header, but with the YouTube link resource.
                        intent.setData(Uri.parse(getContext().getString(R.string.pref_youtube_link)));

                        getContext().startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        // Regular rows reuse a recycled view when one is given and rebind every field below, since
        // that view may still hold another video's data.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_videofeed, parent, false);
        }

        WebImageView image = (WebImageView) convertView.findViewById(R.id.webImageView);
        TextView name = (TextView) convertView.findViewById(R.id.tvName);
        TextView description = (TextView) convertView.findViewById(R.id.tvDescription);
        TextView createdBy = (TextView) convertView.findViewById(R.id.tvCreatedBy);
        View newVideoTag = convertView.findViewById(R.id.tvNewVideo);

        // The badge shows only when PreferenceUtil reports this video id as new; otherwise it is
        // removed from layout with GONE.
        newVideoTag.setVisibility(PreferenceUtil.isVideoNew(getContext(), getItem(position).id) ? View.VISIBLE : View.GONE);
        Log.e("DP24", "Video id is: " + getItem(position).id);

        name.setText(getItem(position).name);
        description.setText(getItem(position).description);
        // The creator line is hidden in every row, and the tag stores the bound VideoItem on the
        // row view.
        createdBy.setVisibility(View.GONE);
        image.setImageUrl(getItem(position).image);
        convertView.setTag(getItem(position));

        return convertView;
    }

}
