package jalveria.secure.transitions;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class SpinTransformer implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        // The slide is cancelled so the turn comes only from the rotation around the left edge.
        view.setTranslationX(-position * view.getWidth());

        view.setPivotX(0);
        view.setPivotY(view.getHeight() / 2);
        view.setCameraDistance(20000);

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0f);

        } else if (position <= 0) { // [-1,0]
            view.setAlpha(1f);
            // The 120-degree sweep goes past edge-on, so the page turns away before it fully
            // leaves.
            view.setRotationY(-120f * Math.abs(position));

        } else if (position <= 1) { // (0,1]
            view.setAlpha(1f);
            view.setRotationY(120f * Math.abs(position));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0f);

        }
    }

}
