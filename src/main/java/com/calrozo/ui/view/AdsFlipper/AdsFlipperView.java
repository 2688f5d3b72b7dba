/*
 * A banner carousel that shows a placeholder image until setAds supplies the ads, then shows them
 * in a horizontal RecyclerView that snaps to one item at a time. Its height always follows its
 * width through a fixed aspect ratio. While attached to a window, a Handler ticks every 9 seconds
 * and advances to the next ad, wrapping to the first. If the user dragged the list since the
 * previous tick, that one advance is skipped. The ticking stops on detach.
 */
package com.calrozo.ui.view.AdsFlipper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrozo.ui.R;

public class AdsFlipperView extends FrameLayout{

    /**
     * Used both as the first delay after attach and as the repeat period.
     */
    private static final int UPDATE_BANNER_INTERVAL_MS = 9000;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, which is the
     * UI thread for inflated views, so the ticks run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Width divided by this gives the height; see onMeasure.
     */
    private static final float AD_ASPECT_RATIO = 2.4691358f;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private AdsFlipperAdapter mAdapter;
    private LinearSnapHelper mLinearSnapHelper;
    private ImageView mEmptyImageView;

    private Activity mActivity;
    /**
     * Set by the first setAds call so that later calls return without rebuilding the list.
     */
    private boolean mAreViewsPopulated = false;
    /**
     * Upper bound for the wrap-around in scrollToNextPosition.
     */
    private int mAdsCount = 0;
    /**
     * Set by the drag listener and cleared each time isUserScrolled reads it.
     */
    private boolean mUserScrolled = false;

    /**
     * Reposts itself after every run, so one post at attach time keeps the carousel moving until
     * the callbacks are removed.
     */
    private Runnable mUpdateUiRunnable = new Runnable() {
        @Override
        public void run() {

            if(!isUserScrolled()){
                scrollToNextPosition();
            }

            mHandler.postDelayed(this, UPDATE_BANNER_INTERVAL_MS);
        }
    };

    public AdsFlipperView(Context context) {
        super(context);

        init();
    }

    public AdsFlipperView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public AdsFlipperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Starts in the empty state (list gone, placeholder shown) and ties the timer's lifetime to
     * window attachment.
     */
    private void init(){
        this.inflate(getContext(), R.layout.ads_flipper, this);

        mRecyclerView = (RecyclerView) findViewById(R.id.ads_flipper_recycler_view);
        mRecyclerView.setVisibility(View.GONE);
        mEmptyImageView = (ImageView) findViewById(R.id.ads_flipper_empty_image);
        mEmptyImageView.setVisibility(View.VISIBLE);

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            // Clearing first keeps a repeated attach from leaving two self-reposting runnables in
            // the queue.
            @Override
            public void onViewAttachedToWindow(View view) {
                //Remove previous callbacks if any
                mHandler.removeCallbacksAndMessages(null);
                //Run repeating
                mHandler.postDelayed(mUpdateUiRunnable, UPDATE_BANNER_INTERVAL_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                //Remove all callbacks
                mHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * Passed to the adapter in setAds, so it must be set before that call; otherwise the adapter
     * receives null.
     */
    public void setActivity(Activity activity){
        this.mActivity = activity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){

        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 1080 px gives 1080 / 2.4691358 ≈ 437.4, truncated to 437 px.
        int desiredHeight = (int)(desiredWidth / AD_ASPECT_RATIO);


        // EXACTLY on both axes makes the children measure against the computed box, whatever
        // height the parent offered.
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY);
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);

        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);

    }

    /**
     * adsList must be non-null because its length is read. Only the first call takes effect, even
     * if a later call passes a different array.
     */
    public void setAds(AdsFlipperAd[] adsList){

        if(mAreViewsPopulated){
            return;
        }
        mAreViewsPopulated = true;

        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new AdsFlipperAdapter(mActivity, adsList);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyImageView.setVisibility(View.GONE);

        // scrollToNextPosition asks the snap helper which item is currently centred.
        mLinearSnapHelper = new LinearSnapHelper();
        mLinearSnapHelper.attachToRecyclerView(mRecyclerView);

        mAdsCount = adsList.length;

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a finger drag counts; the programmatic smooth scroll goes through SETTLING
                // and does not set the flag.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    mUserScrolled = true;
            }
        });
    }

    public void setHorizontalRecyclerViewTouchListener(OnTouchListener onTouchListener){
        mRecyclerView.setOnTouchListener(onTouchListener);
    }

    /**
     * Returns without scrolling before setAds has run, or when no item is laid out. Example with 3
     * ads: centred position 2 gives next 3, which is >= 3, so it scrolls back to 0.
     */
    public void scrollToNextPosition(){

        if(mLinearSnapHelper == null || mLayoutManager == null){
            return;
        }

        View snapView = mLinearSnapHelper.findSnapView(mLayoutManager);
        if(snapView == null){
            return;
        }

        int currentPosition = mLayoutManager.getPosition(snapView);
        int nextPosition = currentPosition + 1;
        if(nextPosition >= mAdsCount){
            nextPosition = 0;
        }

        mLayoutManager.smoothScrollToPosition(mRecyclerView, null, nextPosition);
    }

    /**
     * Reading clears the flag, so a single drag suppresses only the next tick.
     */
    public boolean isUserScrolled(){
        boolean result = mUserScrolled;
        mUserScrolled = false;

        return result;
    }

}
