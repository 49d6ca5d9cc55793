// Stand-in for the MPAndroidChart colour palettes (library not served): six distinct colours, one
// per slice of the largest chart (DataManager).
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] MATERIAL_COLORS = {
            0xFF2ECC71, 0xFFF1C40F, 0xFFE74C3C, 0xFF3498DB, 0xFF9B59B6, 0xFF1ABC9C
    };
}
