/*
 * Draws one pad's light-show background from two bitmaps rendered off its drawables at view size.
 * Normally the colored bitmap is drawn at the timer's fade alpha, and while the pad is animated
 * the grey bitmap is drawn over it, tinted by the pad's color filter and alpha. In hold mode only
 * a brightened grey bitmap is drawn. Nothing is drawn until initForAnimation has supplied an
 * animator and the view has a non-zero size.
 */
package com.calrozo.ui.lightShow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

public class LightShowPadBackground extends View {
    private LightShowAnimator mAnimator = null;
    private int mWidth = 0;
    private int mHeight = 0;
    private Bitmap mBgBitmap = null;
    private Drawable mBackgroundDrawable;
    private Bitmap mBwBgBitmap = null;
    private Drawable mGreyDrawable;
    /**
     * One Paint is reused for every draw, so its color filter and alpha are set before each
     * drawBitmap; otherwise the previous layer's settings would carry over.
     */
    private Paint mPaint = new Paint(Paint.DITHER_FLAG);

    /**
     * Multiplies each channel by 255/255, leaving it unchanged, then adds 155, clamped to 255. For
     * example, a grey channel of 80 becomes 235, so a held pad shows a bright version of the grey
     * bitmap.
     */
    private LightingColorFilter mFilterWhite = new LightingColorFilter(0xffffffff, Color.rgb(155, 155, 155));

    private boolean mIsHold = false;
    private int mPadIndex;

    public LightShowPadBackground(Context context) {
        super(context);
    }

    public LightShowPadBackground(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LightShowPadBackground(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LightShowPadBackground(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The drawables are loaded from resource ids and rasterized at once if the size is already
     * known; otherwise onSizeChanged rasterizes them.
     */
    public void initForAnimation(LightShowAnimator animator, int backgroundDrawableId, int greyDrawableId, int padIndex){
        mPadIndex = padIndex;
        mAnimator = animator;
        mBackgroundDrawable = getResources().getDrawable(backgroundDrawableId);
        mGreyDrawable = getResources().getDrawable(greyDrawableId);
        createBackgroundBitmap();
    }

    private void createBackgroundBitmap(){
        // Either call order works, because whichever of initForAnimation or onSizeChanged runs
        // second finds both the size and the drawables set.
        if(mWidth == 0 || mHeight == 0 || mBackgroundDrawable==null){
            return;
        }

        mBgBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBgBitmap);
        mBackgroundDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        mBackgroundDrawable.draw(canvas);

        mBwBgBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas bwCanvas = new Canvas(mBwBgBitmap);
        mGreyDrawable.setBounds(0, 0, bwCanvas.getWidth(), bwCanvas.getHeight());
        mGreyDrawable.draw(bwCanvas);

        invalidate();
    }

    public void setIsHold(boolean isHold){
        this.mIsHold = isHold;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        createBackgroundBitmap();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mAnimator == null || mBgBitmap == null){
            return;
        }

        LightShowPadState state = mAnimator.getPadState(mPadIndex);

        if(!mIsHold) {

            mPaint.setColorFilter(null);
            // The timer keeps its fade state between 0.5 and 1, so the colored layer gets an alpha
            // from (int)(0.5*255)=127 up to 255.
            mPaint.setAlpha(((int) (mAnimator.getFadeState() * 255)));
            canvas.drawBitmap(mBgBitmap, 0, 0, mPaint);

            // state is null until the timer's first startAnimation fills its pad array.
            if (state != null && state.isAnimated) {
                mPaint.setColorFilter(state.colorFilter);
                mPaint.setAlpha(((int) (state.alpha * 255)));
                canvas.drawBitmap(mBwBgBitmap, 0, 0, mPaint);
            }

        }else{
            mPaint.setColorFilter(mFilterWhite);
            mPaint.setAlpha(255);
            canvas.drawBitmap(mBwBgBitmap, 0, 0, mPaint);
        }
    }
}
