/*
 * Shrinks and fades pages as they move away from centre, with floors of 0.65 for scale and 0.3 for
 * alpha.
 */
package jalveria.secure.transitions;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class ZoomFadeTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // The negated test also hides a NaN position.
        if (position < -1 || !(position <= 1)) {
            view.setAlpha(0f);
        } else {
            // At p=0.5, scale is raised to 0.65 while alpha stays 0.5.
            view.setScaleX(Math.max(0.65f, 1 - Math.abs(position)));
            view.setScaleY(Math.max(0.65f, 1 - Math.abs(position)));
            view.setAlpha(Math.max(0.3f, 1 - Math.abs(position)));
        }
    }

}
