/*
 * Shows a RecyclerView list whose position 0 holds a single ads flipper view and whose other
 * positions hold presets from mDataSet, shifted by one. Binding fills each preset card and marks
 * the current preset from PreferenceUtil. It routes card taps and more-button taps to the two
 * listener interfaces. Download progress is not pushed in: a runnable on mHandler polls the shared
 * PresetsDownloadManager about every 16 ms and redraws only the holders attached to the window.
 * The owning screen must call onResume to start that polling and onPause to stop it.
 */
package com.calrozo.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrozo.GenreApplication;
import com.calrozo.data.dto.Preset;
import com.calrozo.myutillibrary.imageUtils.ImageProcessingUtils;
import com.calrozo.network.presetsDownloadManager.PresetDownloadState;
import com.calrozo.network.presetsDownloadManager.PresetsDownloadManager;
import com.calrozo.ui.R;
import com.calrozo.ui.view.AdsFlipper.AdsFlipperView;
import com.calrozo.ui.view.ArcView;
import com.calrozo.util.PreferenceUtil;
import com.yelp.android.webimageview.WebImageView;

import java.util.HashSet;
import java.util.List;

public class PresetsAdapter extends RecyclerView.Adapter<PresetsAdapter.ViewHolder>
{
    /**
     * View types returned by getItemViewType; onCreateViewHolder uses them to choose between
     * reusing the ads flipper and inflating a preset card.
     */
    private static final int VIEW_TYPE_ADS_FLIPPER = 0;
    private static final int VIEW_TYPE_PRESET = 1;

    /**
     * Position 0 is reserved for the ads flipper, so preset index = adapter position minus
     * FIRST_PRESET_ADAPTER_POSITION; for example, position 3 shows mDataSet.get(2).
     */
    private static final int ADAPTER_POSITION_ADS_FLIPPER = 0;
    private static final int FIRST_PRESET_ADAPTER_POSITION = 1;

    /**
     * Runs mUpdateUiRunnable on the thread that created the adapter; onPause clears every pending
     * callback on it.
     */
    Handler mHandler = new Handler();

    /**
     * Holders currently on screen, added and removed by the attach and detach callbacks; the
     * polling loop walks only this set.
     */
    HashSet<ViewHolder> mAttachedViews = new HashSet<>();

    boolean mIsDestroyed = false;

    List<Preset> mDataSet;

    Activity mActivity;
    AdsFlipperView mAdsFlipperView;

    PresetsDownloadManager mPresetsDownloadManager;

    public static interface OnPresetListItemClickListener
    {
        void onPresetListItemClick(Preset preset);
    }

    public static interface OnPresetListItemMoreButtonClickListener
    {
        void onPresetListItemMoreButtonClick(View v, Preset preset);
    }

    OnPresetListItemClickListener mOnPresetListItemClickListener;
    OnPresetListItemMoreButtonClickListener mOnPresetListItemMoreButtonClickListener;

    /**
     * Holds the views for both row kinds; for the ads flipper row only itemView is set and every
     * other field stays null, which is why onBindViewHolder returns early for that type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        View premium;
        View sponsored;
        WebImageView coverImage;
        View selectionLine;

        CardView item;
        TextView presetName;
        TextView presetAuthor;
        View moreButton;

        ArcView downloadProgressBar;
        ArcView downloadProgressBarBackground;
        View downloadContainer;
        ImageView downloadBackground;

        /**
         * Preset last bound to this holder; it stays null for the ads flipper holder, and
         * updateDownloadingState skips holders where it is null.
         */
        Preset preset;

        public ViewHolder(View v)
        {
            super(v);

            coverImage = v.findViewById(R.id.presets_list_item_cover);
            presetName = v.findViewById(R.id.presets_list_item_name);
            presetAuthor = v.findViewById(R.id.presets_list_item_author);
            item = v.findViewById(R.id.presets_list_item_container);
            premium = v.findViewById(R.id.presets_list_item_premium);
            sponsored = v.findViewById(R.id.presets_list_item_sponsored);
            selectionLine = v.findViewById(R.id.presets_list_item_selection_line);
            moreButton = v.findViewById(R.id.presets_list_item_button_more);
            downloadBackground = v.findViewById(R.id.preset_list_item_download_background);

            downloadProgressBar = v.findViewById(R.id.presets_list_item_progress_bar);
            downloadProgressBarBackground = v.findViewById(R.id.presets_list_item_progress_bar_background);
            downloadContainer = v.findViewById(R.id.preset_list_item_download_container);

            // The background arc gets a full 360-degree sweep, while the foreground arc's angle is
            // set later from download progress; both get the same space_x1by2 dimension in
            // setPaintParams.
            downloadProgressBar.setStartAngle(-90);

            downloadProgressBarBackground.setAngle(360);
            downloadProgressBarBackground.setPaintParams(downloadProgressBarBackground.getResources().getColor(R.color.new_background_light), downloadProgressBarBackground.getResources().getDimensionPixelSize(R.dimen.space_x1by2));
            downloadProgressBar.setPaintParams(downloadProgressBar.getResources().getColor(R.color.new_app_main), downloadProgressBar.getResources().getDimensionPixelSize(R.dimen.space_x1by2));
        }

        public ViewHolder(AdsFlipperView v)
        {
            super(v);
        }
    }

    public PresetsAdapter(
            Activity activity,
            List<Preset> dataSet,
            AdsFlipperView adsFlipperView,
            OnPresetListItemClickListener listener,
            OnPresetListItemMoreButtonClickListener moreButtonListener)
    {
        mDataSet = dataSet;
        mActivity = activity;

        mAdsFlipperView = adsFlipperView;

        mOnPresetListItemClickListener = listener;
        mOnPresetListItemMoreButtonClickListener = moreButtonListener;

        // The download manager is taken from the application object, so the activity's Application
        // must be a GenreApplication or this cast throws ClassCastException.
        mPresetsDownloadManager = ((GenreApplication)mActivity.getApplication()).getPresetsDownloadManager();
    }

    /**
     * Replaces the list reference and rebinds every row; the adapter keeps the caller's list and
     * reads it directly on each bind.
     */
    public void setDataSet(List<Preset> dataSet)
    {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Stops the polling loop by dropping every callback queued on mHandler.
     */
    public void onPause()
    {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs one update immediately; the runnable then reposts itself, so this call starts the
     * polling loop.
     */
    public void onResume()
    {
        mUpdateUiRunnable.run();
    }

    @Override
    @NonNull
    public PresetsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The same AdsFlipperView instance is handed out each time, and only position 0 uses this
        // type.
        if(viewType == VIEW_TYPE_ADS_FLIPPER)
        {
            return new ViewHolder(mAdsFlipperView);
        }
        else
        {
            FrameLayout v = (FrameLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.presets_list_item, parent, false);

            return new ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {
        // The ads flipper holder has no preset views, so there is nothing to bind.
        if(holder.getItemViewType() == VIEW_TYPE_ADS_FLIPPER)
            return;

        final PresetsAdapter adapter = this;
        final Preset preset = mDataSet.get(position - FIRST_PRESET_ADAPTER_POSITION);
        holder.preset = preset;

        // Reset clears the previous cover before the new URL loads, because a recycled holder
        // still shows the old image; the loaded bitmap is rounded and set through runOnUiThread so
        // the view is touched on the UI thread.
        holder.coverImage.reset();
        holder.coverImage.setImageUrl(preset.image, bitmap -> adapter.mActivity.runOnUiThread(() ->
                holder.coverImage.setImageBitmap(ImageProcessingUtils.makeRoundedRectBitmap(bitmap, adapter.mActivity.getResources().getDimensionPixelSize(R.dimen.space_x1by2)))));

        holder.presetName.setText(preset.name);
        holder.presetAuthor.setText(preset.createdBy);

        // show or hide ad mark
        holder.sponsored.setVisibility(preset.isSponsored() ? View.VISIBLE : View.GONE);

        holder.premium.setVisibility(preset.isPremium() ? View.VISIBLE : View.GONE);

        // The position is read from the holder at click time, not captured at bind time; a pending
        // or removed row reports -1, which fails the >= 1 check and is ignored. After the listener
        // runs, notifyDataSetChanged rebinds all rows so setupCurrentPresetState can move the
        // selection line if the current preset id changed.
        holder.item.setOnClickListener((view) ->
        {
            if(holder.getAdapterPosition() >= FIRST_PRESET_ADAPTER_POSITION)
            {
                adapter.mOnPresetListItemClickListener.onPresetListItemClick(mDataSet.get(holder.getAdapterPosition() - FIRST_PRESET_ADAPTER_POSITION));
                adapter.notifyDataSetChanged();
            }
        });
        holder.moreButton.setOnClickListener((view) ->
        {
            if(holder.getAdapterPosition() >= FIRST_PRESET_ADAPTER_POSITION)
            {
                adapter.mOnPresetListItemMoreButtonClickListener.onPresetListItemMoreButtonClick(view, mDataSet.get(holder.getAdapterPosition() - FIRST_PRESET_ADAPTER_POSITION));
            }
        });

        // A recycled holder may still show a previous row's download overlay; hiding it here lets
        // the next poll show it again and rerun setupDownloadingBackground for the new preset.
        holder.downloadContainer.setVisibility(View.GONE);
        setupCurrentPresetState(holder, preset);
    }

    /**
     * Compares the stored current preset id with this preset's id. The matching row shows the
     * selection line and dims its cover to alpha 178 of 255 (about 70%), and every other row is
     * reset to full opacity.
     */
    private void setupCurrentPresetState(ViewHolder holder, Preset preset)
    {
        if(PreferenceUtil.getCurrentPresetId(mActivity) == preset.id.intValue())
        {
            holder.selectionLine.setVisibility(View.VISIBLE);
            holder.coverImage.setAlpha(178);
        }
        else
        {
            holder.selectionLine.setVisibility(View.GONE);
            holder.coverImage.setAlpha(255);
        }
    }

    @Override
    public void onViewAttachedToWindow(PresetsAdapter.ViewHolder holder)
    {
        mAttachedViews.add(holder);
    }

    @Override
    public void onViewDetachedFromWindow(PresetsAdapter.ViewHolder holder)
    {
        mAttachedViews.remove(holder);
    }

    /**
     * Only position 0 maps to the ads flipper type; every other position is a preset row.
     */
    @Override
    public int getItemViewType(int position)
    {
        if(position == ADAPTER_POSITION_ADS_FLIPPER )
            return VIEW_TYPE_ADS_FLIPPER;
        else
            return VIEW_TYPE_PRESET;
    }

    @Override
    public int getItemCount()
    {
        // Adds one row for the ads flipper, so an empty dataset still yields a count of 1.
        return mDataSet.size() + 1;
    }

    public void onDestroy()
    {
        mIsDestroyed = true;
    }

    /**
     * Polling loop that refreshes all attached holders, then reposts itself 16 ms later, roughly
     * once per display frame, until onPause removes it.
     */
    private Runnable mUpdateUiRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updateDownloadingStates();
            mHandler.postDelayed(this, 16);
        }
    };

    private void updateDownloadingStates()
    {
        for(ViewHolder holder : mAttachedViews)
        {
            updateDownloadingState(holder);
        }
    }

    /**
     * Asks the download manager for this preset's state and mirrors it in the overlay. The overlay
     * is shown and its background built only on the change from hidden, so the blur is not redone
     * on every 16 ms tick.
     */
    private void updateDownloadingState(ViewHolder holder)
    {
        if(holder.preset == null)
            return;

        int downloadState = mPresetsDownloadManager.getDownloadState(holder.preset.id);

        // state 0: the preset is not being downloaded
        if(downloadState != PresetDownloadState.UNDEFINED)
        {
            if(holder.downloadContainer.getVisibility() != View.VISIBLE)
            {
                holder.downloadContainer.setVisibility(View.VISIBLE);
                setupDownloadingBackground(holder);
            }


            // only states 2 and 3 report a progress value
            if(downloadState == PresetDownloadState.DOWNLOADING || downloadState == PresetDownloadState.UNZIPPING)
            {
                // Progress is divided by 100 and mapped to degrees; for example, 25 gives 25 / 100
                // × 360 = 90, a quarter arc. In the other states that are not UNDEFINED, the
                // overlay stays visible with an empty arc.
                int progress = (int)(mPresetsDownloadManager.getDownloadProgress() / 100.0f * 360);
                holder.downloadProgressBar.setAngle(progress);
            }
            else
            {
                holder.downloadProgressBar.setAngle(0);
            }

            holder.downloadProgressBar.invalidate();
        }
        else
        {
            if(holder.downloadContainer.getVisibility() == View.VISIBLE)
                holder.downloadContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the overlay background from the cover currently shown. It uses a blurred copy when
     * the cover is a BitmapDrawable with a bitmap, and otherwise a solid menu background colour,
     * which also covers a cover that has not loaded yet.
     */
    private void setupDownloadingBackground(ViewHolder holder)
    {
        Drawable drawable = holder.coverImage.getDrawable();

        if(drawable == null || !(drawable instanceof BitmapDrawable))
        {
            setDownloadingBackgroundSolidColor(holder);
        }
        else
        {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();

            if(bitmap == null)
            {
                setDownloadingBackgroundSolidColor(holder);
            }
            else
            {
                // The blur works on a mutable copy, so the bitmap still displayed in coverImage is
                // not passed to it.
                Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                ImageProcessingUtils.blurBitmap(copy);
                holder.downloadBackground.setImageBitmap(copy);
            }
        }
    }

    private void setDownloadingBackgroundSolidColor(ViewHolder holder)
    {
        // Clears any blurred image left from an earlier preset before the solid colour is applied.
        holder.downloadBackground.setImageDrawable(null);
        holder.downloadBackground.setBackgroundColor(holder.downloadBackground.getResources().getColor(R.color.new_menu_background));
    }


}
