/*
 * Turns neighbouring pages like faces of a cube and squeezes their height during a swipe; pages
 * more than one page from centre are hidden and keep their last scale.
 */
package jalveria.secure.transitions;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class CubeDepthTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View v, float position) {
        v.setCameraDistance(20000);
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            v.setAlpha(0f);

        } else if (position <= 0) { // [-1,0]
            v.setAlpha(1f);
            // Pages left of centre hinge on their right edge and pages to the right on their left
            // edge, so the two meet along one edge.
            v.setPivotX(v.getWidth());
            v.setRotationY(90f * Math.abs(position));

        } else if (position <= 1) { // (0,1]
            v.setAlpha(1f);
            v.setPivotX(0);
            v.setRotationY(-90f * Math.abs(position));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            v.setAlpha(0f);
        }


        float scale;
        // Height is 1-|p| up to halfway and |p| after, so p=0.3 gives 0.7, p=0.5 gives 0.5 and
        // p=0.8 gives 0.8.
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
