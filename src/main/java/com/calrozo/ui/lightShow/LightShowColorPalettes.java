/*
 * RGB values that LightShowPaletteProvider turns into LightingColorFilter multipliers. For each
 * run, one color is picked from the first list and used throughout, or one of the two multi-color
 * lists is cycled through step by step.
 */
package com.calrozo.ui.lightShow;

public class LightShowColorPalettes {

    public static int[] singleColorPalette = {
        0xB670EE,
        0xD84FFA,
        0xFF964A,
        0x77EA5C,
        0x5CEA76,
        0xF1F433,
        0xC4EA5C,
        0xE3EA5C,
        0xEA5C5C,
        0x50E2EA,
        0x5AE2E9,
        0xD84EF9,
        0xF94ED9,
        0xF94E83,
        0x4EAFF9,
        0x4E8FF9,
        0xFFC107,
        0xFFD807,
        0xFFEC07,
        0xFBFF07,
        0xD3F136,
        0xA3F373

    };

    public static int[] multiColorPaletteOne = {
        0xD84EF9,
        0xF94ED9,
        0xF94E83,
        0x4EAFF9,
        0x4E8FF9
    };

    public static int[] multiColorPaletteTwo = {
        0xFFC107,
        0xFFD807,
        0xFFEC07,
        0xFBFF07,
        0xD3F136,
        0xA3F373
    };
}
