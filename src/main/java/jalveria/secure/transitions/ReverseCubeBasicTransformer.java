package jalveria.secure.transitions;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class ReverseCubeBasicTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View v, float position) {

        // Mirrored cube: the left page turns by -90 times |position| and the right page by +90,
        // each pivoting on the shared edge.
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
    }

}
