/*
 * Mirrors the cube turn: pages left of centre rotate by -90·|p| and those to the right by +90·|p|
 * around the same edges, while height is squeezed mid-swipe; pages beyond one page are hidden and
 * keep their last scale.
 */
package jalveria.secure.transitions;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class ReverseCubeScaleTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View v, float position) {

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            v.setAlpha(0f);

        } else if (position <= 0) { // [-1,0]
            v.setAlpha(1f);
            v.setPivotX(v.getWidth());
            v.setRotationY(-90f * Math.abs(position));

        } else if (position <= 1) { // (0,1]
            v.setAlpha(1f);
            v.setPivotX(0);
            v.setRotationY(90f * Math.abs(position));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            v.setAlpha(0f);
        }

        float scale;
        // Height is 1-|p| up to halfway and |p| after: 0.3 gives 0.7, 0.5 gives 0.5 and 0.8 gives
        // 0.8.
        if (Math.abs(position) <= 0.5) {
            scale = Math.max(0.4f, 1 - Math.abs(position));
        } else if (Math.abs(position) <= 1) {
            scale = Math.max(0.4f, Math.abs(position));
        } else {
            return;
        }
        v.setScaleY(scale);
    }
}
