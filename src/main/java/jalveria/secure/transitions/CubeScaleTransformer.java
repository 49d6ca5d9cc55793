/*
 * Turns neighbouring pages like cube faces around their shared edge and shrinks their height
 * linearly with distance from centre, floored at 0.4.
 */
package jalveria.secure.transitions;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class CubeScaleTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View v, float position) {
        v.setCameraDistance(20000);
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            v.setAlpha(0f);

        } else if (position <= 0) { // [-1,0]
            v.setAlpha(1f);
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

        // At p=0.3 this gives 0.7; at p=0.8 it gives 1-0.8=0.2, raised to 0.4.
        float scale = Math.max(0.4f, 1 - Math.abs(position));
        // The test holds whenever |p| is at most 1, so pages further away keep their last height.
        if(Math.abs(position) <=0.5  || Math.abs(position) <=1)
            v.setScaleY(scale);
    }
}
