package jalveria.secure.transitions;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class ZoomOutTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0f);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
            view.setAlpha(1f);
            // These are reset because recycled views may still hold values from the fading branch.
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            view.setTranslationX(-position * view.getWidth());

            view.setAlpha(1 - Math.abs(position));
            view.setScaleX(1 - Math.abs(position));
            view.setScaleY(1 - Math.abs(position));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0f);

        }
    }
}
