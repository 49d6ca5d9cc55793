/*
 * Leaves every page unchanged, so the pager shows its plain sliding movement.
 */
package jalveria.secure.transitions;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class NoOpTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // Left deliberately blank
    }

}
