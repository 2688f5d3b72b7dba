/*
 * Supplies the color filters for one light-show run. The constructor converts all three palettes
 * into LightingColorFilters once, then initAnimation picks a mode at random. In single-color mode
 * one fixed color is used for every step. In either multi-color mode the palette is stepped
 * through in order and wraps around. The timer creates a new provider for each run and calls
 * getNextColorFilter once per animation step.
 */
package com.calrozo.ui.lightShow;

import android.graphics.LightingColorFilter;

public class LightShowPaletteProvider {
    private static final int TYPE_SINGLE_COLOR = 1;
    private static final int TYPE_MULTI_COLOR_1 = 2;
    private static final int TYPE_MULTI_COLOR_2= 3;

    private int type;

    private LightingColorFilter[] mFiltersMultiColorPaletteOne;
    private LightingColorFilter[] mFiltersMultiColorPaletteTwo;
    private LightingColorFilter[] mFiltersSingleColorPalette;

    private int mSingleColorPaletteColor = 0;
    /**
     * Position in the active multi-color palette; it is reset by initAnimation and only one
     * palette is read per run.
     */
    private int count = 0;

    public LightShowPaletteProvider(boolean forceSingleColor){
        mFiltersMultiColorPaletteOne = new LightingColorFilter[LightShowColorPalettes.multiColorPaletteOne.length];
        mFiltersMultiColorPaletteTwo = new LightingColorFilter[LightShowColorPalettes.multiColorPaletteTwo.length];
        mFiltersSingleColorPalette = new LightingColorFilter[LightShowColorPalettes.singleColorPalette.length];

        for (int i = 0; i< LightShowColorPalettes.singleColorPalette.length; i++){
            int color = LightShowColorPalettes.singleColorPalette[i];
            // With an add of 0, each channel is only scaled by the palette color, so a white
            // source pixel takes exactly that color.
            mFiltersSingleColorPalette[i] = new LightingColorFilter(color,0);
        }

        for (int i = 0; i< LightShowColorPalettes.multiColorPaletteOne.length; i++){
            int color = LightShowColorPalettes.multiColorPaletteOne[i];
            mFiltersMultiColorPaletteOne[i] = new LightingColorFilter(color,0);
        }

        for (int i = 0; i< LightShowColorPalettes.multiColorPaletteTwo.length; i++){
            int color = LightShowColorPalettes.multiColorPaletteTwo[i];
            mFiltersMultiColorPaletteTwo[i] = new LightingColorFilter(color,0);
        }

        initAnimation(forceSingleColor);
    }

    public void initAnimation(boolean forceSingleColor){
        count = 0;
        // rnd runs from 0 to 99. Values 51..99 give single color (49%), 26..50 give the first
        // multi palette (25%) and 0..25 give the second (26%); forceSingleColor overrides the
        // draw.
        int rnd = (int) (Math.random()*100);
        if(rnd > 50 || forceSingleColor){
            type = TYPE_SINGLE_COLOR;
            // Random index from 0 to length-1, kept for every step of this run.
            mSingleColorPaletteColor = (int) (Math.random() * mFiltersSingleColorPalette.length);
        }else{
            if (rnd > 25) {
                type = TYPE_MULTI_COLOR_1;
            }else{
                type = TYPE_MULTI_COLOR_2;
            }
        }
    }

    public LightingColorFilter getNextColorFilter() {
        switch (type){
            case TYPE_SINGLE_COLOR:{
                return mFiltersSingleColorPalette[mSingleColorPaletteColor];
            }
            case TYPE_MULTI_COLOR_1:{
               return getColorFromMulticolorPalette(mFiltersMultiColorPaletteOne);
            }
            case TYPE_MULTI_COLOR_2:{
                return getColorFromMulticolorPalette(mFiltersMultiColorPaletteTwo);
            }
            default : return null;
        }
    }

    private LightingColorFilter getColorFromMulticolorPalette(LightingColorFilter[] palette){
        int len = palette.length;

        // For a palette of length 5, successive calls return indexes 0,1,2,3,4,0.
        LightingColorFilter filter = palette[count++];

        if(count == len){
            count = 0;
        }

        return filter;
    }
}
