package jalveria.secure.transitions;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class RotateFadeTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // The slide is held in place; only the outgoing left page rotates about its top-left
        // corner and fades.
        view.setTranslationX(-position * view.getWidth());

        view.setPivotX(0);
        view.setPivotY(0);

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0f);

        } else if (position <= 0) { // [-1,0]
            view.setRotation(90f * Math.abs(position));
            view.setAlpha(1 - Math.abs(position));

        } else if (position <= 1) { // (0,1]
            view.setRotation(0);
            view.setAlpha(1f);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0f);

        }
    }

}
