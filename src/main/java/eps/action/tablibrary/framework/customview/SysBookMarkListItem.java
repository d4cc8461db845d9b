/*
 * A horizontal row that the user can drag sideways to reveal a delete button, whose width in
 * pixels comes from mHolderWidth in dp. onTouchEvent tracks each gesture: a sideways move of more
 * than 20px locks it into a horizontal drag, a vertical move of more than 20px before that hands
 * the touch back to the parent, and on release the row snaps open or closed with a Scroller
 * animation driven by computeScroll. A short tap with no movement goes to the click listener, and
 * the delete button reports the stored page and cell index to the DeleteListener.
 */
package eps.action.tablibrary.framework.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.activity.R;

public class SysBookMarkListItem extends LinearLayout {
	private static final String TAG = "SlideView";
	private static final int TAN = 2;

	private Context mContext;

	private RelativeLayout mHolder;
	private LinearLayout mViewContent;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
/**
 * Kept here instead of passed to the View, so that only onTouchEvent decides when a click fires.
 */
private View.OnClickListener onClickListener;
	/**
	 * Becomes true once the finger moves more than 10px either way, which suppresses the click on
	 * release.
	 */
	private boolean selfHandleIsTrue=false;
	
	/**
	 * Given in dp and converted to pixels in initView; at a density of 2 it becomes 240px.
	 */
	private int mHolderWidth = 120;
	private int mStartX = 0;
	private int mStartY = 0;
	private int mLastX = 0;
	private int mLastY = 0;
	private boolean downActionIsHappen=false;
	private boolean hScrollIsTrue=false;
	public SysBookMarkListItem(Context context)
	{
		super(context);
		initView();
	}

	/**
	 * Does not call super, so the View's own click handling is never set up.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener=onClickListener;
	}

	public SysBookMarkListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Both stay -1 until setIndex is called, and these are the values the delete button reports.
	 */
	private int pageIndex=-1,cellIndex=-1;

	public void setIndex(int pageIndex,int cellIndex) {
		this.pageIndex = pageIndex;
		this.cellIndex = cellIndex;
	}

	public int[] getIndex()
	{
		return new int[]{pageIndex,cellIndex};
	}

	private void initView() {
		mContext = getContext();
		mScroller = new Scroller(mContext);
		setOrientation(HORIZONTAL);
		View.inflate(mContext, R.layout.layout_bookmark_megre, this);
		mViewContent = (LinearLayout)findViewById(R.id.layout_boomkark_megre_content);
		mHolderWidth = Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, mHolderWidth,
				getResources().getDisplayMetrics()));
		((TextView) findViewById(R.id.layout_boomkark_megre_delete)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setDeleteListener must have been called before the delete button can be tapped.
				deleteListener.delete(pageIndex,cellIndex);
			}
		});
	}
	
	public void setButtonText(CharSequence text) {
		((TextView) findViewById(R.id.layout_boomkark_megre_delete)).setText(text);
	}
	public void setContentView(View view) {
		LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Each call adds another child, so content accumulates if the method is called more than
		// once.
		mViewContent.addView(view, mParams);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	public void shrink() {
		// Animates only when the row is not already closed.
		if (getScrollX() != 0) {
			this.smoothScrollTo(0, 0);
		}
	}
	public void resetLocation(){
		// Jumps closed at once, with no animation.
		scrollTo(0, 0);
	}

	private long downtime = 0, uptime = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap so the new drag continues from the current scroll position.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this,
						OnSlideListener.SLIDE_STATUS_START_SCROLL);
			}
			downtime = System.currentTimeMillis();
			hScrollIsTrue=false;
			downActionIsHappen=true;
			mStartX = x;
			mStartY = y;
			Log.w("slide-message", "点击down动作");
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded start, for example after a vertical reset, becomes the new
			// starting point of the gesture.
			if(!downActionIsHappen)
			{
				hScrollIsTrue=false;
				downActionIsHappen=true;
				mStartX = x;
				mStartY = y;
			}
			// Vertical drift of more than 20px before a horizontal lock resets the gesture and
			// lets the parent take the touch, so a scrolling list keeps working.
			if(Math.abs(y-mStartY)>20&&!hScrollIsTrue)
			{
				downActionIsHappen=false;
				hScrollIsTrue=false;
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}

			if (Math.abs(y-mStartY)>10||Math.abs(x-mStartX)>10){
				selfHandleIsTrue =true;
			}

			// Once locked, every later move scrolls even if the finger drifts. dis_x compares with
			// the previous event's x: at scrollX 230 with a 240px button, moving left from 300 to
			// 280 gives a target of 250, which is clamped to 240.
			if(hScrollIsTrue || Math.abs(x-mStartX)>20)
			{
				this.getParent().requestDisallowInterceptTouchEvent(true);
				hScrollIsTrue=true;
				int dis_x = x - mLastX;
				int newScrollX = scrollX - dis_x;
				if (dis_x != 0) {
					if (newScrollX < 0) {
						newScrollX = 0;
					} else if (newScrollX > mHolderWidth) {
						newScrollX = mHolderWidth;
					}
					this.scrollTo(newScrollX, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			uptime = System.currentTimeMillis();
			Log.e("slide-message", "点击up动作");
			// Fires only for touches under 200ms that never moved more than 10px.
			if (uptime - downtime <200&&onClickListener!=null&&!selfHandleIsTrue) {
				onClickListener.onClick(this);
			} else if (uptime-downtime>200) {
				Log.e("slide-error", "耗时:" + (uptime - downtime));
			} else if (selfHandleIsTrue) {
				Log.e("slide-error", "自身点击:" + selfHandleIsTrue);
			}

			selfHandleIsTrue =false;

			// snap open once more than three quarters of the delete button is revealed
			int newScrollX = 0;
			// scrollX is read before this event: with a 240px button the threshold is 180, so 200
			// snaps open to 240 and 150 snaps closed to 0.
			if (scrollX - mHolderWidth * 0.75 > 0) {
				newScrollX = mHolderWidth;
			}
			this.smoothScrollTo(newScrollX, 0);
			if (mOnSlideListener != null) {
				mOnSlideListener
						.onSlide(
								this,
								newScrollX == 0 ? OnSlideListener.SLIDE_STATUS_OFF
										: OnSlideListener.SLIDE_STATUS_ON);
			}
			downActionIsHappen=false;
			break;
		// Reports OFF and snaps the row closed.
		case MotionEvent.ACTION_CANCEL:
			selfHandleIsTrue =false;
			shrink();
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_OFF);
			}
			downActionIsHappen=false;
			break;
		}
		mLastX = x;
		mLastY = y;
		// Returns true for every event so the row receives the whole gesture.
		return true;
	}

	private void smoothScrollTo(int destX, int destY) {
		// 缓慢滚动到指定位置
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// The animation lasts 3ms per pixel, so closing a fully open 240px row takes 720ms.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called while the view draws; the view keeps redrawing until the Scroller reports the
		// animation is finished.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	private DeleteListener deleteListener;

	public DeleteListener getDeleteListener() {
		return deleteListener;
	}

	public void setDeleteListener(DeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}
	public interface DeleteListener {
		void delete(int pageIndex,int cellIndex);
	}

	public static interface OnSlideListener {
		public static final int SLIDE_STATUS_OFF = 0;
		public static final int SLIDE_STATUS_START_SCROLL = 1;
		public static final int SLIDE_STATUS_ON = 2;

		/**
		 * Receives the row itself and one of the three status constants.
		 */
		public void onSlide(View contentView, int view);
	}

}
