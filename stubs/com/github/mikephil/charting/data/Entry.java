// Stand-in for the MPAndroidChart entry (library not served): one value of a chart.
package com.github.mikephil.charting.data;

public class Entry {
    private final float y;

    // x is the position on a chart's x axis, which a pie has not.
    public Entry(float x, float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }
}
