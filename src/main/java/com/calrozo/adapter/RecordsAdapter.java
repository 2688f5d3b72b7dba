/*
 * Lists recorded audio files and plays one at a time through a single shared MediaPlayer, with a
 * circular ArcView in each row showing playback progress. A play tap goes through
 * handlePlayClicked, which starts, stops or switches playback. While a file plays, mUpdateRunnable
 * on mHandler polls the player every 50 ms to move the arc and to notice when playback ends on its
 * own. The playing row is tracked by adapter position, and mPlayingHolder is cleared and restored
 * as that row leaves and re-enters the window. onDestroy must come last, since it releases the
 * player.
 */
package com.calrozo.adapter;

import android.media.MediaPlayer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrozo.data.dto.RecordItem;
import com.calrozo.ui.ParameterClickListener;
import com.calrozo.ui.R;
import com.calrozo.ui.view.ArcView;

import java.io.IOException;
import java.util.List;

public class RecordsAdapter extends RecyclerView.Adapter<RecordsAdapter.ViewHolder>
{
    private static final int PROGRESS_UPDATE_INTERVAL_MS = 50;
    /**
     * Marks that no row is playing; it is compared against holder adapter positions.
     */
    private static final int NO_POSITION = -1;

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView mFileName;
        public TextView mModificationDate;
        public TextView mDuration;
        public View mButtonMore;
        public ImageView mButtonPlay;
        public ArcView mProgressBar;

        public ViewHolder(View v)
        {
            super(v);

            mFileName = v.findViewById(R.id.records_list_item_file_name);
            mModificationDate = v.findViewById(R.id.records_list_item_modification_date);
            mDuration = v.findViewById(R.id.records_list_item_duration);
            mButtonMore = v.findViewById(R.id.records_list_item_button_more);
            mButtonPlay = v.findViewById(R.id.records_list_item_button_play);

            mProgressBar = v.findViewById(R.id.records_list_item_progress_bar);

            mProgressBar.setPaintParams(mProgressBar.getResources().getColor(R.color.new_app_main), mProgressBar.getResources().getDimensionPixelSize(R.dimen.space_x1by2));
            mProgressBar.setStartAngle(-90);
            mProgressBar.setAngle(90);
        }
    }

    List<RecordItem> mDataSet;

    ParameterClickListener mShowMoreClickListener;

    /**
     * Holder of the playing row while that row is attached; it is null when nothing plays or the
     * row is off screen, and then progress updates are skipped.
     */
    ViewHolder mPlayingHolder = null;

    MediaPlayer mMediaPlayer = new MediaPlayer();
    int mPlayingPosition = NO_POSITION;
    /**
     * Set when playback starts and cleared only by mUpdateRunnable, which lets the runnable tell a
     * track that finished by itself from a player that was never started.
     */
    boolean mIsPlaying = false;
    Handler mHandler = new Handler();

    public RecordsAdapter(List<RecordItem> dataSet)
    {
        mDataSet = dataSet;
    }

    public void setOnShowMoreClickListener(ParameterClickListener showMoreClickListener)
    {
        mShowMoreClickListener = showMoreClickListener;
    }

    public void setDataSet(List<RecordItem> dataSet)
    {
        mDataSet = dataSet;
        
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecordsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        FrameLayout v = (FrameLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.records_list_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {
        final ViewHolder holderFinal = holder;

        final RecordItem item = mDataSet.get(position);
        holder.mFileName.setText(item.fileName);
        holder.mDuration.setText(item.fileLength);
        holder.mModificationDate.setText(item.fileModificationDate);

        // The more button passes the bind-time position to the listener through setParam. The play
        // button passes the holder instead, so its current adapter position is read at tap time.
        holder.mButtonMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mShowMoreClickListener == null)
                    return;

                mShowMoreClickListener.setParam(position);
                mShowMoreClickListener.onClick(v);
            }
        });

        holder.mButtonPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handlePlayClicked(holderFinal, item.filePath);
            }
        });
    }

    /**
     * Tapping the playing row stops it. Tapping another row during playback stops the current file
     * and starts the new one, and when nothing plays the tapped file starts.
     */
    private void handlePlayClicked(ViewHolder holder, String filePath)
    {
        if(mMediaPlayer.isPlaying())
        {
            if(holder.getAdapterPosition() != mPlayingPosition)
            {
                stopPlayback();
                startPlayback(holder, filePath);
            }
            else
            {
                stopPlayback();
            }
        }
        else
        {
            startPlayback(holder, filePath);
        }
    }

    /**
     * reset returns the player to idle so a new source can follow an earlier file, and prepare
     * runs synchronously. On IOException the failure is logged and the row's state is left
     * unchanged.
     */
    private void startPlayback(ViewHolder holder, String filePath)
    {
        try
        {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        }
        catch(IOException e)
        {
            Log.e("DP24", "Filed to play file: " + e.toString());
            return;
        }

        mIsPlaying = true;

        mPlayingHolder = holder;
        mPlayingHolder.mButtonPlay.setImageResource(R.drawable.circle_icon_pause);
        mPlayingPosition = holder.getAdapterPosition();

        // Any earlier loop is removed before posting, so only one progress loop runs at a time.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.post(mUpdateRunnable);
    }

    /**
     * Stops the player only if it is playing, then resets the row UI and stops the progress loop
     * in either case.
     */
    public void stopPlayback()
    {
        if (mMediaPlayer.isPlaying())
            mMediaPlayer.stop();

        setupStoppedState();
    }

    private void setupStoppedState()
    {
        if(mPlayingHolder != null)
        {
            mPlayingHolder.mButtonPlay.setImageResource(R.drawable.circle_icon_play);
            mPlayingHolder.mProgressBar.setAngle(0);
            mPlayingHolder.mProgressBar.invalidate();
        }

        mPlayingHolder = null;
        mPlayingPosition = NO_POSITION;

        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getItemCount()
    {
        return mDataSet.size();
    }

    /**
     * While the player runs, this updates the arc and reposts itself every 50 ms. Once the player
     * stops, a still-set mIsPlaying means the track ended by itself, so the row is switched back
     * to the play state once.
     */
    private Runnable mUpdateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(mMediaPlayer.isPlaying())
            {
                updateProgress();
                mHandler.postDelayed(this, PROGRESS_UPDATE_INTERVAL_MS);
            }
            else
            {
                if(mIsPlaying)
                {
                    mIsPlaying = false;
                    setupStoppedState();
                }
            }
        }
    };

    public List<RecordItem> getDataSet()
    {
        return mDataSet;
    }

    public void onDestroy()
    {
        mHandler.removeCallbacksAndMessages(null);
        mMediaPlayer.release();
    }

    /**
     * A recycled holder may carry another row's pause icon or arc. This points mPlayingHolder at
     * the playing row when it comes back into view and resets every other row.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder)
    {
        if(holder.getAdapterPosition() == mPlayingPosition)
        {
            mPlayingHolder = holder;
            mPlayingHolder.mButtonPlay.setImageResource(R.drawable.circle_icon_pause);
            updateProgress();
        }
        else
        {
            holder.mButtonPlay.setImageResource(R.drawable.circle_icon_play);
            holder.mProgressBar.setAngle(0);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder)
    {
        // Drops the reference so the progress loop does not draw into a holder that may be rebound
        // to another row.
        if(holder.getAdapterPosition() == mPlayingPosition)
        {
            mPlayingHolder = null;
        }
    }

    private void updateProgress()
    {
        if(mPlayingHolder != null)
        {
            // Elapsed time over total duration, scaled to degrees; for example, 15000 ms of 60000
            // ms gives 0.25 × 360 = 90.
            int angle = (int)((double)mMediaPlayer.getCurrentPosition() / (double)mMediaPlayer.getDuration() * 360.0);
            mPlayingHolder.mProgressBar.setAngle(angle);
            mPlayingHolder.mProgressBar.invalidate();
        }
    }
}
