/*
 * Horizontal tab strip for choosing a preset type (all, downloaded, favourites), inflated from a
 * layout with one button, underline and label per type. Each button's click handler highlights its
 * tab, scrolls the strip to centre it and notifies the listener with the tab index, which doubles
 * as the type constant. A global layout listener measures the button widths on the first layout
 * pass and spreads the buttons out when they don't fill the scroll view. On a later pass it
 * selects the all type. selectPresetType works by simulating a click, so it needs those widths
 * measured first.
 */
package com.calrozo.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrozo.ui.R;

import java.util.ArrayList;

public class PresetTypeSelectorView extends LinearLayout {
    public PresetTypeSelectorView(Context context)
    {
        super(context);
        init(context);
    }

    public PresetTypeSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PresetTypeSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PresetTypeSelectorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * These values are indexes into the button, line and text lists, so they must follow the order
     * of the id arrays in init.
     */
    public static final int PRESET_TYPE_ALL = 0;
    public static final int PRESET_TYPE_DOWNLOADED = 1;
    public static final int PRESET_TYPE_FAVOURITES = 2;


    private OnPresetTypeSelectedListener mOnLessonTypeSelectedListener;
    private ArrayList<TextView> mTexts = new ArrayList<>();
    private ArrayList<View> mLines = new ArrayList<>();
    private ArrayList<View> mButtons = new ArrayList<>();
    private HorizontalScrollView mHorizontalScrollView;
    private int[] mSelectorSizes;
    private int mWidth = 0;
    /**
     * Stays -1 until selectPresetType runs; user taps don't change it.
     */
    private int mSelectedLessonType = -1;
    private View mBottomSpacer;

    private void init(Context context)
    {
        View v = inflate(context, R.layout.preset_menu_type_selector, this);

        // The three id arrays must have equal length and the same type order.
        int[] buttonIDs = new int[]{
                R.id.preset_type_selector_all,
                R.id.preset_type_selector_downloaded,
                R.id.preset_type_selector_favourites};

        int[] lineIDs = new int[]{
                R.id.preset_type_selector_all_line,
                R.id.preset_type_selector_downloaded_line,
                R.id.preset_type_selector_favourites_line};

        int[] textIDs = new int[]{
                R.id.preset_type_selector_all_text,
                R.id.preset_type_selector_downloaded_text,
                R.id.preset_type_selector_favourites_text};

        mHorizontalScrollView = (HorizontalScrollView) v.findViewById(R.id.lesson_type_scroll_view);
        mBottomSpacer = findViewById(R.id.lesson_menu_type_selector_bottom_spacer);

        for (int i = 0; i < buttonIDs.length; i++) {
            mButtons.add(i, v.findViewById(buttonIDs[i]));
            mLines.add(i, v.findViewById(lineIDs[i]));
            mTexts.add(i, (TextView) v.findViewById(textIDs[i]));
            setOnPresetTypeButtonClickListener(mButtons.get(i), i);
        }

        // The listener is never removed, so it runs on every layout pass. The else branch selects
        // the default type at most once, since selectPresetType sets mSelectedLessonType.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //measure buttons on first layout, select the default type on a later one
                if (mSelectorSizes == null)
                {
                    mSelectorSizes = new int[mButtons.size()];
                    for (int i = 0; i < mButtons.size(); i++)
                        mSelectorSizes[i] = mButtons.get(i).getWidth();
                    recountLayoutParams();
                }
                else
                {
                    if (mSelectedLessonType == -1)
                        selectPresetType(PRESET_TYPE_ALL);
                }

                // Refreshed on each pass, so centring uses the width from the latest layout.
                mWidth = getWidth();
            }
        });
    }

    public void showBottomSpacer()
    {
        mBottomSpacer.setVisibility(VISIBLE);
    }

    public void hideBottomSpacer()
    {
        mBottomSpacer.setVisibility(GONE);
    }

    public void setOnPresetTypeSelectedListener(OnPresetTypeSelectedListener listener)
    {
        mOnLessonTypeSelectedListener = listener;
    }

    /**
     * performClick runs the same handler as a tap, so the listener is notified; a type outside 0
     * to 2 throws from mButtons.get.
     */
    public void selectPresetType(int presetType)
    {
        mSelectedLessonType = presetType;
        mButtons.get(presetType).performClick();
    }

    private void setOnPresetTypeButtonClickListener(View view, final int type)
    {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    for (int i = 0; i < mLines.size(); i++) {
                        mLines.get(i).setVisibility(View.GONE);
                        mTexts.get(i).setTextColor(getResources().getColor(R.color.ldp_text_color_secondary));
                    }
                    mLines.get(type).setVisibility(VISIBLE);
                    mTexts.get(type).setTextColor(getResources().getColor(R.color.ldp_text_color_primary));

                    // Needs mSelectorSizes filled by the first layout pass; before that this line
                    // throws a NullPointerException. Example: view width 300, widths [100, 120,
                    // 80] and type 1 give coord 100 and scroll 100 - (300 - 120) / 2 = 10, which
                    // centres the button. A negative result is clamped to 0 by the scroll view.
                    int width = mSelectorSizes[type];
                    int elementCoord = getTypeSelectorElementCoord(type);
                    int newScrollCoord = elementCoord - ((mWidth - width) / 2);

                    mHorizontalScrollView.smoothScrollTo(newScrollCoord, 0);

                    if (mOnLessonTypeSelectedListener != null)
                        mOnLessonTypeSelectedListener.OnPresetTypeSelected(type);
                }
            }
        });
    }

    /**
     * Left edge of a tab as the sum of the measured widths before it; margins added later by
     * recountLayoutParams are not included.
     */
    private int getTypeSelectorElementCoord(int elementIndex)
    {
        int res = 0;
        for (int i = 0; i < elementIndex; i++)
            res += mSelectorSizes[i];
        return res;
    }

    //if all selector elements took width less than hsv have, add some space between
    private void recountLayoutParams()
    {
        int hsv_width = mHorizontalScrollView.getWidth();
        int elements_width = 0;
        for (int i : mSelectorSizes)
            elements_width += i;

        if (elements_width < hsv_width)
        {
            // Spreads the free space over the gaps between buttons. Example: a 400 wide scroll
            // view with three buttons totalling 300 gives (400 - 300) / 2 = 50 per gap.
            int addMargin = (int) ((hsv_width - elements_width) / (float) (mSelectorSizes.length - 1));
            // Above 50 times the ldp_1dp dimension, each button instead gets an equal share of the
            // scroll view width, for example 400 / 3 = 133.
            if (addMargin > getResources().getDimensionPixelSize(R.dimen.ldp_1dp) * 50)
            {
                for (int i = 0; i < mButtons.size(); i++) {
                    mButtons.get(i).getLayoutParams().width = hsv_width/mButtons.size();
                    mButtons.get(i).requestLayout();
                }
            }
            else {
                // Starts at 1 so the first button keeps no left margin and the added space falls
                // only between buttons.
                for (int i = 1; i < mButtons.size(); i++) {
                    ((LinearLayout.LayoutParams) mButtons.get(i).getLayoutParams()).setMargins(addMargin, 0, 0, 0);
                    mButtons.get(i).requestLayout();
                }
            }
        }
    }
}
