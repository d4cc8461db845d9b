/*
 * A Scroller whose five-argument startScroll ignores the requested duration and uses
 * scrollDuration, 600 ms unless setScrollDuration changes it, so scrolls started through that form
 * always take this fixed time.
 */
package effect.slideshow;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SpeedScroller extends Scroller {

    private int scrollDuration = 600;

    public SpeedScroller(Context context) {
        super(context);
    }

    public SpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public SpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, getScrollDuration());
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    public int getScrollDuration() {
        return scrollDuration;
    }
}
