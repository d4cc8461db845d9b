/*
 * Moves, lays out and animates the five FlipperItem children of one FlipperView. During a drag,
 * scrollHandle adds the delta to every item's offset, and onLayoutHandle places each item at its
 * offset. After a switch, pageStructHandle rotates the slot types so the page brought into view
 * becomes the center, then snaps every item back to its slot. processAnimationLoad slides the
 * views from their dragged offsets to the new positions. With the Flip setting,
 * FlipperView.PageStruct runs from the current view's animation end callback; otherwise it runs at
 * once.
 */
package eps.component.flipper;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import config.ReaderConfig;

public class LayoutManager {

    /**
     * The view whose children every method reads and moves.
     */
    private FlipperView flipper;

    public LayoutManager(FlipperView flipper) {
        this.flipper = flipper;
    }

    //scroll processing function is mainly responsible for the page scrolling during
    //orientation 2 keeps only the horizontal offset, 1 only the vertical one
    public void scrollHandle(int orientation, float coordinateX, float coordinateY) {

        // Example: orientation 2 with delta (30, 12) moves every item by (30, 0); any other
        // orientation value keeps both components.
        if (orientation == 2) {
            coordinateY = 0;
        } else if (orientation == 1) {
            coordinateX = 0;
        }

        for (int i = 0; i < flipper.getChildCount(); i++) {
            FlipperItem item = (FlipperItem) flipper.getChildAt(i);
            item.changeCoordinates(coordinateX, coordinateY);
        }
    }

    // all child item layout
    public boolean onLayoutHandle(boolean changed, int l, int t, int r, int b) {
        // Ignores the bounds and the changed flag: positions come from each item's offset and page
        // size, truncated to int. For example, offset (-1080.4, 0) with width 1080 gives left
        // -1080 and right (int)(-0.4)=0.
        int count = flipper.getChildCount();
        FlipperItem item;
        for (int i = 0; i < count; i++) {
            item = (FlipperItem) flipper.getChildAt(i);
            item.layout((int) item.getCoordinateX(), (int) item.getCoordinateY(), (int) (item.getCoordinateX() + item.getPageWidth()),
                    (int) (item.getCoordinateY() + item.getPageHeight()));
        }
        // FlipperView.onLayout ignores this return value.
        return true;
    }

    // Page structure handling Conduct the structure adjustment in the handle layer.
    // Directions 100-103 switch to the down/up/right/left page, 105-108 return to the current page.
    public void pageStructHandle(int direction) {
        
        // Items are looked up by slot type because the types move between children on each switch;
        // each case below needs the slots it touches to exist.
        FlipperItem L = flipper.getChildByPageType(205);
        FlipperItem U = flipper.getChildByPageType(203);
        FlipperItem D = flipper.getChildByPageType(204);

        FlipperItem B = flipper.getChildByPageType(201);
        FlipperItem T = flipper.getChildByPageType(202);

        FlipperItem CView = L;
        FlipperItem replaceView = null;

        // Case 100 example: the item below becomes the center, the old center takes the slot
        // above, and the old item above wraps to the slot below. Only the vertical or horizontal
        // trio changes; the other two items keep their types.
        switch (direction) {
        case 100:
            U.setPageType(204);
            L.setPageType(203);
            D.setPageType(205);
            CView = D;
            replaceView = L;
            break;
        case 101:
            U.setPageType(205);
            L.setPageType(204);
            D.setPageType(203);
            CView = U;
            replaceView = L;
            break;
        case 102:
            B.setPageType(202);
            L.setPageType(201);
            T.setPageType(205);
            CView = T;
            replaceView = L;
            break;
        case 103:
            B.setPageType(205);
            L.setPageType(202);
            T.setPageType(201);
            CView = B;
            replaceView = L;
            break;
        // The return cases keep every type: the center animates back, and the side item that was
        // dragged in is passed as the second view.
        case 105:
            replaceView = D;
            break;
        case 106:
            replaceView = U;
            break;
        case 107:
            replaceView = T;
            break;
        case 108:
            replaceView = B;
            break;
        // Any other direction, including 104, leaves both views null, so processAnimationLoad
        // returns without animating or calling PageStruct.
        default:
            CView = null;
            break;
        }
        // Animations are attached while the items still hold their dragged offsets, which the
        // start fractions are computed from; the loop below then moves them to their slots.
        processAnimationLoad(direction, CView, replaceView);

        for (int i = 0; i < flipper.getChildCount(); i++) {
            FlipperItem item = (FlipperItem) flipper.getChildAt(i);
            item.setLocationCoordinates();
        }
    }
    
    

    /*
    Use animation to define the Flipper scene transition.
    Both views slide from their current offsets back to their laid-out positions;
    when the current view's animation ends the pages are rebuilt.
    */
    public void processAnimationLoad(final int direction, FlipperItem currentView, FlipperItem targetView) {
        if (currentView == null && targetView == null) {
            return;
        }
        
        float fromXDelta = 0.0f, targetFromXDelta = 0.0f;
        float fromYDelta = 0.0f, targetFromYDelta = 0.0f;
        // Only the Flip setting animates; with any other setting the pages are rebuilt
        // immediately.
        if (ReaderConfig.getInstance().PageTransitionAnimation==ReaderConfig.PageTransitionAnimationType.Flip) {
            switch (direction) {
            // With height 1000, the new center dragged to y=400 starts 0.4 of its height below its
            // slot at 0 and slides up. The old center at y=-600 starts 1-0.6=0.4 below its new
            // slot at -1000, i.e. at -600.
            case 100:
                fromYDelta = currentView.getCoordinateY() / currentView.getPageHeight();
                targetFromYDelta = 1 - Math.abs(targetView.getCoordinateY() / targetView.getPageHeight());
                break;
            case 101:
                // New center at y=-400 starts at -0.4 above slot 0; the old center at y=600 starts
                // -|1-0.6|=-0.4 above its new slot at 1000, i.e. at 600.
                fromYDelta = -Math.abs(currentView.getCoordinateY() / targetView.getPageHeight());
                targetFromYDelta = -Math.abs(1 - targetView.getCoordinateY() / targetView.getPageHeight());
                break;
            case 102:
                fromXDelta = currentView.getCoordinateX() / currentView.getPageWidth();
                targetFromXDelta = 1 - Math.abs(targetView.getCoordinateX() / targetView.getPageWidth());
                break;
            case 103:
                fromXDelta = -Math.abs(currentView.getCoordinateX() / currentView.getPageWidth());
                targetFromXDelta = -Math.abs(1 - targetView.getCoordinateX() / targetView.getPageWidth());
                break;
            // The center at y=-300 starts at -0.3 and slides back to 0; the lower item at y=700
            // starts -|1-0.7|=-0.3 from its slot at 1000, i.e. at 700.
            case 105:
                fromYDelta = currentView.getCoordinateY() / currentView.getPageHeight();
                targetFromYDelta = -Math.abs(1 - Math.abs(targetView.getCoordinateY() / targetView.getPageHeight()));
                break;
            case 106:
                fromYDelta = currentView.getCoordinateY() / currentView.getPageHeight();
                targetFromYDelta = 1 - Math.abs(targetView.getCoordinateY() / targetView.getPageHeight());
                break;
            case 107:
                fromXDelta = currentView.getCoordinateX() / currentView.getPageWidth();
                targetFromXDelta = -Math.abs(1 - Math.abs(targetView.getCoordinateX() / targetView.getPageWidth()));
                break;
            case 108:
                fromXDelta = currentView.getCoordinateX() / currentView.getPageWidth();
                targetFromXDelta = 1 - Math.abs(targetView.getCoordinateX() / targetView.getPageWidth());
                break;
            default:
                break;
            }
            Animation ax = getTemplateAnimation(fromXDelta, 0.0f, fromYDelta, 0.0f, direction);
            
            if (currentView != null) {
                // For 100 to 103, the end callback rebuilds the side pages through
                // PageStruct(false). Return directions only run the loading manager and clear the
                // lock that pageSwitchHandle set.
                AnimationListener l = new AnimationListener(direction) {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (direction == 100 || direction == 101 || direction == 102
                                || direction == 103) {
                            flipper.PageStruct(direction, false);
                        } else {
                            flipper.PageStruct(direction, true);
                            flipper.setLocked(false);
                        }
                    }
                };
                // setAnimation does not start the animation directly; it plays from the view's
                // next drawn frame.
                currentView.setAnimation(ax);
                // Only the current view's animation carries the listener, so PageStruct runs once
                // per switch.
                ax.setAnimationListener(l);
            }

            Animation ay = getTemplateAnimation(targetFromXDelta, 0.0f, targetFromYDelta, 0.0f, direction);
            if (targetView != null) {
                targetView.setAnimation(ay);
            }
        } else {
            // Without the flip animation, every direction, returns included, rebuilds the side
            // pages at once, and the lock is not cleared here.
            flipper.PageStruct(direction, false);
        }
        
    }

    //clear animation for Childs
    public void cleanAnimationFroChilds() {
        // Listeners are removed before the animations, so an in-flight animation cannot call
        // PageStruct after clearing.
        for (int i = 0; i < flipper.getChildCount(); i++) {
            if (null != flipper.getChildAt(i).getAnimation()) {
                flipper.getChildAt(i).getAnimation().setAnimationListener(null);
            }
            flipper.getChildAt(i).setAnimation(null);
        }
    }

    
    //animation templates, deltas relative to the view's own size
    public Animation getTemplateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int direction) { 
    	// RELATIVE_TO_SELF makes 1.0 equal to one full item width or height; the callers in this
    	// file pass 0 as the end values, the laid-out position.
    	Animation ax = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, 
              Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF,
              fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
        long AnimationTime = 0;
        // Duration grows with the squared vertical travel only. A travel of 0.4 of a page gives
        // 250+100*0.16=266 ms; horizontal moves have k=0 and take 250 ms.
        float k = toYDelta- fromYDelta;
        AnimationTime = 250 + (long)(100d * Math.pow(k, 2));
      
        AnimationTime = Math.abs(AnimationTime);
        ax.setDuration(AnimationTime);
        // A new DecelerateInterpolator is made on each call, so the slide slows into its final
        // position.
        Interpolator decelerateInterpolator  = LayoutManager.EpsInterpolator.getInstance().getDecelerateInterpolator();
        ax.setInterpolator(decelerateInterpolator );
        return ax;
    }
    	

    //animation loading listener set
    public static class AnimationListener implements Animation.AnimationListener {
        
        /**
         * Public field; processAnimationLoad's anonymous subclass captures its own final copy of
         * the direction.
         */
        public int direction = 0;
        public boolean canceled = false;
        
        public AnimationListener(int direction) {
            this.direction = direction;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        //is to cancel
        public boolean isCanceled() {
            return canceled;
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }
    }
    
    
    //animation interpolator
    public static final class EpsInterpolator  {
    	/**
    	 * Created lazily on the first getInstance call; it holds no state, since each getter
    	 * returns a new interpolator.
    	 */
    	private static EpsInterpolator epstor = null;
    	private EpsInterpolator () {
    		
    	}
    	public static EpsInterpolator getInstance() {
    		if ( epstor== null) {
    			epstor = new EpsInterpolator();    			
    		}
    		return  epstor;
    	}    	
    	//Time acceleration functions so that the animation as uniform acceleration motion
        public Interpolator getAccelerateInterpolator() {
        	return new AccelerateInterpolator();
        }
        
        // Time acceleration and deceleration function
        public Interpolator getAccelerateDecelerateInterpolator() {
        	return new AccelerateDecelerateInterpolator();
        }   
        
        
        // cycle function
        public Interpolator getCycleInterpolator() {
        	// A single cycle: the value follows sin(2π·t).
        	return new CycleInterpolator(1f);
        }
        
        
        // Time deceleration function, so that the animation as a uniform deceleration motion
        public  Interpolator getDecelerateInterpolator() {
        	return new DecelerateInterpolator();
        }
        
        
        // Linear function
        public  Interpolator getLinearInterpolator() {
        	return new LinearInterpolator();
        }
        
    }


}
