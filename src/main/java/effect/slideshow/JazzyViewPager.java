package effect.slideshow;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * ViewPager used by SlideShowOtherEffect: optional page transition and fade, touch paging that can
 * be switched off, a configurable scroll duration, a few flags the effect reads back, and a map
 * from position to the page object the adapter registered.
 */
public class JazzyViewPager extends ViewPager {

    /**
     * Standard slides the pages as they are. Tablet turns them slightly about their centre. CubeOut
     * turns them about the shared edge, like the outside of a cube.
     */
    public enum TransitionEffect {
        Standard, Tablet, CubeOut
    }

    private static final float TABLET_ANGLE = 30f;
    private static final float CUBE_ANGLE = 90f;

    private boolean pagingEnabled = true;
    private boolean fadeEnabled = false;
    private boolean needHide = false;
    private boolean stopAtStartOrEnd = false;
    private boolean isTouching = false;
    private boolean isStart = false;
    private boolean isEnd = false;
    private HashMap<Integer, Object> objs = new HashMap<>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    /**
     * Installs the transition as the page transformer. A later setPageTransformer call replaces it.
     */
    public void setTransitionEffect(TransitionEffect effect) {
        switch (effect) {
            case Tablet:
                setPageTransformer(false, tabletTransformer);
                break;
            case CubeOut:
                setPageTransformer(false, cubeOutTransformer);
                break;
            default:
                setPageTransformer(false, null);
                break;
        }
    }

    private PageTransformer tabletTransformer = new PageTransformer() {
        @Override public void transformPage(View page, float position) {
            if (position <= -1f || position >= 1f) {
                page.setRotationY(0f);
                return;
            }
            page.setPivotX(page.getWidth() * 0.5f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setRotationY(position * TABLET_ANGLE);
        }
    };

    private PageTransformer cubeOutTransformer = new PageTransformer() {
        @Override public void transformPage(View page, float position) {
            if (position <= -1f || position >= 1f) {
                page.setRotationY(0f);
                return;
            }
            // The page on the left turns about its right edge, the one on the right about its left
            // edge, so both stay joined along the edge between them.
            page.setPivotX(position < 0f ? page.getWidth() : 0f);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setRotationY(position * CUBE_ANGLE);
        }
    };

    /**
     * Fades each page by its distance from the current one. The alpha is set after the page
     * transformer runs and does not replace it, so it combines with NoAnimationTransformer.
     */
    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (!fadeEnabled) {
            return;
        }
        int clientWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (clientWidth <= 0) {
            return;
        }
        int scrollX = getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).isDecor) {
                continue;
            }
            // The same page position ViewPager hands to its transformer: 0 for the current page,
            // -1 and 1 for the neighbours.
            float pagePosition = (float) (child.getLeft() - scrollX - getPaddingLeft()) / clientWidth;
            child.setAlpha(Math.max(0f, 1f - Math.abs(pagePosition)));
        }
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Swaps ViewPager's private mScroller for a SpeedScroller with this duration, keeping
     * ViewPager's own interpolator. If reflection fails the default scroller stays.
     */
    public void setScrollerDuration(int duration) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            SpeedScroller scroller = new SpeedScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scroller.setScrollDuration(duration);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNeedHide(boolean needHide) {
        this.needHide = needHide;
    }

    public boolean getNeedHide() {
        return needHide;
    }

    public void setStopAtStartOrEnd(boolean stopAtStartOrEnd) {
        this.stopAtStartOrEnd = stopAtStartOrEnd;
    }

    public boolean getStopAtStartOrEnd() {
        return stopAtStartOrEnd;
    }

    public void setIsTouching(boolean isTouching) {
        this.isTouching = isTouching;
    }

    public boolean isTouching() {
        return isTouching;
    }

    public void setIsStart(boolean isStart) {
        this.isStart = isStart;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public boolean isEnd() {
        return isEnd;
    }

    /**
     * Registers the object the adapter returned for this position.
     */
    public void setObjectForPosition(Object obj, int position) {
        objs.put(position, obj);
    }

    /**
     * The child view holding the object registered for this position, or null when there is none.
     */
    public View findViewFromObject(int position) {
        Object obj = objs.get(position);
        PagerAdapter adapter = getAdapter();
        if (obj == null || adapter == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, obj)) {
                return child;
            }
        }
        return null;
    }

    public void removeObjFromMap(int position) {
        objs.remove(position);
    }

    public void onDestroy() {
        objs.clear();
    }
}
