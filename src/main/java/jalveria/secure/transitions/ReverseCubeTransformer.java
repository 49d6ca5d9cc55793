package jalveria.secure.transitions;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class ReverseCubeTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View v, float position) {
        // The rotation signs are the reverse of CubeTransformer, so the pages turn inward instead
        // of outward.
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

        // Either test passes whenever |position| is at most 1; the height is floored at 0.4.
        if (Math.abs(position) <= 0.5 || Math.abs(position) <= 1) {
            v.setScaleY(Math.max(0.4f, 1 - Math.abs(position)));
        }
    }
}
