package eps.component.flipper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import config.ReaderConfig;

import eps.action.Tools;

import util.ToolUtil;

/**
 *
 * @description
 * 
 *              touch manager
 */
public class TouchManager {

	private FlipperView flipper;
	private VelocityTracker mVelocityTracker;


	private boolean isTouchEventInterceptDisallow = true;
	private boolean isClickEffectived = false;
	private boolean isOnTouchActionEffectived = false;
	private boolean isDispatchTouchActionEffectived = false;

	private float dispatchActionDownX;
	private float dispatchActionDownY;

	private float firstEffectiveActionX;
	private float firstEffectiveActionY;

	private float lastEffectiveActionX;
	private float lastEffectiveActionY;



	// effective velocity
	private float hEffectiveVelocity = 0;
	private float vEffectiveVelocity = 0;


	// 50dp converted to pixels
	private float minHEffectiveVelocity = 0;
	private float minVEffectiveVelocity = 0;

	/**
	 * 1 : vertical orientation 2 : horizontal orientation
	 * 3:default
	 */
	private int orientation = 3;

	//drag distance limit
	private int dragGaplimit = 0;




	public TouchManager(Context mContext, FlipperView filpper) {
		this.flipper = filpper;
		mVelocityTracker = VelocityTracker.obtain();
		

		dragGaplimit = ViewConfiguration.get(mContext).getScaledTouchSlop();
		minHEffectiveVelocity = ToolUtil.dip2px(mContext, 50);
		minVEffectiveVelocity = ToolUtil.dip2px(mContext, 50);
	}


	// prevent the parent view intercept the chlid view's touch event
	public void requestDisallowInterceptTouchEvent(boolean intercept) {
		isTouchEventInterceptDisallow = intercept;
	}


	/**
	 * Returns true only while interception is disallowed, and then the event is not handled here;
	 * otherwise the event goes to touchEventHandle and false is returned.
	 */
	public boolean dispatchTouchEventHandle(MotionEvent ev) {
		boolean intercepted = false;

		// click
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Every gesture starts with interception disallowed; only a down outside the visible
			// area turns it off.
			isTouchEventInterceptDisallow = true;
			isDispatchTouchActionEffectived = false;

			// record the down point to calculate the click distance
			dispatchActionDownX = ev.getX();
			dispatchActionDownY = ev.getY();
		}

		// a click outside the visible area is handled by the flipper itself
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& !Tools.isClickInVisibleArea(flipper, (int) ev.getX(), (int) ev.getY())) {
			isTouchEventInterceptDisallow = false;
			isDispatchTouchActionEffectived = false;
		}

		if (!isTouchEventInterceptDisallow) {
			if (!isDispatchTouchActionEffectived) {
				isDispatchTouchActionEffectived = true;
				// The first event handled here is rewritten to ACTION_DOWN so a start point is
				// recorded even if the gesture began earlier; this changes the action on the
				// shared event object.
				ev.setAction(MotionEvent.ACTION_DOWN);
				touchEventHandle(ev);
			} else {
				touchEventHandle(ev);
			}
		} else {
			intercepted = true;
		}

		return intercepted;
	}



	public boolean touchEventHandle(MotionEvent event) {

		// if flipper is locked ,set flag isOnTouchActionEffectived from true to false, do nothing ,return ;
		if(flipper.isLocked()){
			// Resetting this while locked makes the first move after unlocking record a fresh
			// start point, so the page does not jump by the distance moved during the lock.
			isOnTouchActionEffectived = false;
			return true;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onTouchActionDownHandle(event);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchActionMoveHandle(event);
				break;
			case MotionEvent.ACTION_UP:
				onTouchActionUpHandle(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				onTouchActionCancelHandle();
				break;
		}


		flipper.requestLayout();


		return true;
	}



	public void onTouchActionDownHandle(MotionEvent event) {

		//record the first action point
		checkActionEffectiveness(event);

		isClickEffectived = true;
	}



	public void onTouchActionMoveHandle(MotionEvent event) {

		/**
		 * if is flip  move the flip item
		 */
		if (ReaderConfig.getInstance().PageTransitionAnimation == ReaderConfig.PageTransitionAnimationType.Flip) {
			//check the first action point effectived or not ,if not return
			if (!checkActionEffectiveness(event)) {
				// The first effective move only records the start point, so scrolling begins with
				// the second move.
				return;
			}

			// calculate the movement and speed of mVelocityTracker;
			mVelocityTracker.addMovement(event);
			// Units of 1000 give pixels per second; the absolute values here only decide which
			// axis is faster.
			mVelocityTracker.computeCurrentVelocity(1000);
			hEffectiveVelocity = Math.abs(mVelocityTracker.getXVelocity());
			vEffectiveVelocity = Math.abs(mVelocityTracker.getYVelocity());

			// check click effectived or not
			checkClickEffectiveness(event);

			// check is horizontal or vertical
			if (orientation == 3) {
				// Orientation is fixed once per gesture: the faster axis wins, but only after the
				// finger is more than the touch slop from the start point. Until then the last
				// point follows the finger, so the first scroll delta leaves out the slop.
				boolean isH = hEffectiveVelocity > vEffectiveVelocity ? true : false;
				if (isH && (event.getX() - firstEffectiveActionX) > dragGaplimit) {
					orientation = 2;
				} else if (isH && (event.getX() - firstEffectiveActionX) < -dragGaplimit) {
					orientation = 2;
				} else if (!isH && (event.getY() - firstEffectiveActionY) > dragGaplimit) {
					orientation = 1;
				} else if (!isH && (event.getY() - firstEffectiveActionY) < -dragGaplimit) {
					orientation = 1;
				} else {
					//if the drag distance is not beyond the setting drag distance limit ,do nothing; return
					lastEffectiveActionX = event.getX();
					lastEffectiveActionY = event.getY();
					return;
				}
			}


			// Any real drag cancels the pending center-page load.
			flipper.cancelPageStruct(false);


			// move the pages by the drag offset
			float gapx = event.getX() - lastEffectiveActionX;
			float gapy = event.getY() - lastEffectiveActionY;
			flipper.scrollHandle(gapx,gapy);


			lastEffectiveActionX = event.getX();
			lastEffectiveActionY = event.getY();


		}
	}




	public void onTouchActionCancelHandle() {
		orientation = 3;
		isOnTouchActionEffectived = false;
	}



	public void onTouchActionUpHandle(MotionEvent event) {

		// calculate effectived move and speed
		mVelocityTracker.computeCurrentVelocity(1000);
		// Signed here, unlike during moves, and divided by 20: a flick of 2000 px/s gives 100,
		// which getDirection compares with the 50dp threshold.
		hEffectiveVelocity = mVelocityTracker.getXVelocity() / 20;
		vEffectiveVelocity = mVelocityTracker.getYVelocity() / 20;
		mVelocityTracker.clear();

		// check click effectived or not ,if not, clear the record of click
		checkClickEffectiveness(event);

		// A tap needs movement within a quarter of the slop and no chosen orientation; a small
		// drag that never reached the slop still goes to page switching.
		if (isClickEffectived && orientation == 3) {
			flipper.clickHandle();
		} else {
			flipper.pageSwitchHandle();
		}

		orientation = 3;
		isOnTouchActionEffectived = false;

	}



	/**
	 * Returns false on the first call of a gesture, after recording the start point, and true
	 * after that until up, cancel or a lock resets the flag.
	 */
	public boolean checkActionEffectiveness(MotionEvent e) {
		if (!isOnTouchActionEffectived) {
			// record the first action point
			firstEffectiveActionX = e.getX();
			firstEffectiveActionY = e.getY();

			lastEffectiveActionX = firstEffectiveActionX;
			lastEffectiveActionY = firstEffectiveActionY;

			isOnTouchActionEffectived = true;

			return false;
		} else {
			return true;
		}
	}



	public void checkClickEffectiveness(MotionEvent e) {
		double d = Math.sqrt(Math.pow(e.getX() - dispatchActionDownX, 2) + Math.pow(e.getY() - dispatchActionDownY, 2));
		// Integer division: a slop of 24 px gives a click radius of 6 px, and a slop below 4 gives
		// 0.
		if (d > (dragGaplimit / 4)) {
			isClickEffectived = false;
		}
	}



	/**
	 * Returns the given direction unchanged when no orientation was chosen or the center page sits
	 * exactly at offset 0.
	 */
	public int getDirection(int direction) {

		// center page
		FlipperItem centerItem = flipper.getChildByPageType(205);

		if (orientation == 1) {
			boolean isStartPos = flipper.isVStartPosition();
			boolean isEndPos = flipper.isVEndPosition();

			// A positive velocity, or an offset beyond a quarter page, selects 101 unless already
			// at the start. For example, a page height of 800 needs an offset over 200.
			if ((vEffectiveVelocity >= minVEffectiveVelocity || centerItem.getCoordinateY() > centerItem.getPageHeight() / 4F)
					&& !isStartPos) {
				direction = 101;
			} else if ((vEffectiveVelocity <= -minVEffectiveVelocity || centerItem.getCoordinateY() <= -centerItem.getPageHeight() / 4F)
					&& !isEndPos) {
				direction = 100;
			} else {
				// not far or fast enough: move back to the current page
				if (0 < centerItem.getCoordinateY()) {
					// Otherwise the page snaps back, and the direction follows the sign of the
					// offset.
					direction = 106;
				} else if (centerItem.getCoordinateY() < 0) {
					direction = 105;
				}
			}

		} else if (orientation == 2) {
			boolean isStartPos = flipper.isHStartPosition();
			boolean isEndPos = flipper.isHEndPosition();

			//check if velocity or offset is enough to switch the page
			if ((hEffectiveVelocity >= minHEffectiveVelocity || centerItem.getCoordinateX() > centerItem.getPageWidth() / 4F)
					&& !isStartPos) {
				direction = 103;
			} else if ((hEffectiveVelocity <= -minHEffectiveVelocity || centerItem.getCoordinateX() <= -centerItem.getPageWidth() / 4F)
					&& !isEndPos) {
				direction = 102;
			} else {
				if (0 < centerItem.getCoordinateX()) {
					direction = 108;
				} else if (centerItem.getCoordinateX() < 0) {
					direction = 107;
				}
			}
		}

		return direction;
	}



	public float getHEffectiveVelocity() {
		return hEffectiveVelocity;
	}



	public void setHEffectiveVelocity(float hEffectiveVelocity) {
		this.hEffectiveVelocity = hEffectiveVelocity;
	}



	public float getVEffectiveVelocity() {
		return vEffectiveVelocity;
	}



	public void setVEffectiveVelocity(float vEffectiveVelocity) {
		this.vEffectiveVelocity = vEffectiveVelocity;
	}


	public int getOrientation() {
		return orientation;
	}


	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
