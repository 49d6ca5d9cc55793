/*
 * Pins each page in place and cross-fades: the translation cancels the sliding offset, and alpha
 * falls linearly, for example to 0.75 at p=0.25.
 */
package jalveria.secure.transitions;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class FadeTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        view.setTranslationX(-position * view.getWidth());
        view.setAlpha(1 - Math.abs(position));
    }

}
