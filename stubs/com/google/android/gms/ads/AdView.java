// Stand-in for the Google Mobile Ads banner view (library not served): a view that shows nothing;
// no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes no room unless the layout gives it a size, as an empty banner does.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "No ad served for " + adRequest);
    }
}
