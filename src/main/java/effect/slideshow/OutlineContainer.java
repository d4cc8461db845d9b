package effect.slideshow;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame that can wrap one page of a JazzyViewPager. JazzyViewPagerAdapter.isViewFromObject
 * matches such a wrapper by its first child.
 */
public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }
}
