package jalveria.secure.transitions;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class CubeTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View v, float position) {
        // A large camera distance stops the 90-degree rotation from looking distorted.
        v.setCameraDistance(20000);
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            v.setAlpha(0f);

        } else if (position <= 0) { // [-1,0]
            v.setAlpha(1f);
            // The pivot sits on the shared edge, right for the left page and left for the right
            // page, so both pages turn like faces of one cube.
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
    }
}
