/*
 * Pins pages in place and shows only the page within half a page of centre, shrinking it as it
 * moves away, for example to scale 0.8 at p=0.2.
 */
package jalveria.secure.transitions;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class ZoomVisibilityTransformer implements ViewPager2.PageTransformer {


    @Override
    public void transformPage(View view, float position) {
        view.setTranslationX(-position * view.getWidth());

        // At exactly |p|=0.5 neither branch runs, so the page keeps its previous visibility and
        // scale.
        if (Math.abs(position) < 0.5) {
            view.setVisibility(View.VISIBLE);
            view.setScaleX(1- Math.abs(position));
            view.setScaleY(1- Math.abs(position));

        }else if(Math.abs(position) > 0.5) {
            view.setVisibility(View.GONE);
        }
    }

}
