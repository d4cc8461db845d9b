/*
 * Cancels each page's scroll offset while it is within one page of centre, so pages swap in place
 * without sliding; farther pages get no translation.
 */
package effect.slideshow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class NoAnimationTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        view.setTranslationX(-position * (pageWidth));
        if (position <= -1.0F || position >= 1.0F) {
            view.setTranslationX(0.0F);
        }
    }
}
