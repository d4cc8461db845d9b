package eps.action.tablibrary.framework.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Horizontal list: items are laid out left to right at the list's height, scrolled with the
 * finger and flung. Child i is adapter position getFirstVisiblePosition()+i; views leaving the
 * screen are kept per view type (the type value itself is the key) and passed back as convertView.
 * lengthCollect holds one width in px per item (filled by LaunchFramework), so a smooth scroll can
 * aim at items not laid out yet.
 */
public class HListView extends AdapterView<ListAdapter> {
	protected ListAdapter adapter;
	protected ArrayList<Integer> lengthCollect;
	protected int selectIndex = 0;
	private int itemCount;
	private int firstPosition;
	// Rebuilds every child through the adapter on the next layout; otherwise layout only
	// re-measures the children already there, so an image load does not bind them again.
	private boolean dataChanged;
	private int pendingCenter = -1;
	// Position the running smooth scroll is centring, or -1.
	private int target = -1;
	private int lastScrollX;
	private final SparseArray<ArrayList<View>> scrapViews = new SparseArray<ArrayList<View>>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemCount = adapter.getCount();
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (!scroller.computeScrollOffset()) {
				return;
			}
			int x = scroller.getCurrX();
			boolean stopped = trackScroll(x - lastScrollX);
			lastScrollX = x;
			if (stopped) {
				scroller.forceFinished(true);
			} else if (!scroller.isFinished()) {
				postOnAnimation(this);
				return;
			}
			// Items off screen were measured with lengthCollect, which may differ from the real
			// widths; scroll again from here until the target is centred or an end is reached.
			if (stopped || target < 0 || target >= itemCount || centerOffset(target) == 0) {
				target = -1;
			} else {
				centerViewBySelectIndex_system(target);
			}
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				target = -1;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				trackScroll(Math.round(distanceX));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollX = 0;
				scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				removeCallbacks(scrollRunnable);
				postOnAnimation(scrollRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged || pendingCenter >= 0) {
			int firstLeft = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
			while (getChildCount() > 0) {
				recycle(getChildCount() - 1);
			}
			dataChanged = false;
			if (pendingCenter >= 0) {
				firstPosition = pendingCenter;
			}
			if (firstPosition >= itemCount) {
				firstPosition = Math.max(0, itemCount - 1);
			}
			if (itemCount > 0) {
				View child = addChild(firstPosition, firstLeft, true);
				if (pendingCenter >= 0) {
					child.offsetLeftAndRight((getWidth() - child.getWidth()) / 2 - firstLeft);
				}
			}
			pendingCenter = -1;
		} else {
			int x = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				measureItem(child);
				child.layout(x, 0, x + child.getMeasuredWidth(), getHeight());
				x += child.getMeasuredWidth();
			}
		}
		if (getChildCount() > 0) {
			fill();
		}
		invalidate();
	}

	/**
	 * Moves the items left by dx px (right when negative). Returns true when an end of the list
	 * stopped the move.
	 */
	private boolean trackScroll(int dx) {
		if (getChildCount() == 0) {
			return true;
		}
		offsetChildren(-dx);
		boolean stopped = fill();
		invalidate();
		return stopped;
	}

	/**
	 * Recycles children that left the screen, adds those that came in and keeps the first item
	 * from leaving the left edge and the last one the right edge (the left edge wins when all items
	 * fit). Returns true when an edge had to be corrected.
	 */
	private boolean fill() {
		int width = getWidth();
		while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
			recycle(0);
			firstPosition++;
		}
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= width) {
			recycle(getChildCount() - 1);
		}
		fillRight();
		fillLeft();
		boolean corrected = false;
		View last = getChildAt(getChildCount() - 1);
		if (firstPosition + getChildCount() == itemCount && last.getRight() < width) {
			offsetChildren(width - last.getRight());
			fillLeft();
			corrected = true;
		}
		View first = getChildAt(0);
		if (firstPosition == 0 && first.getLeft() > 0) {
			offsetChildren(-first.getLeft());
			fillRight();
			corrected = true;
		}
		return corrected;
	}

	private void fillRight() {
		View last = getChildAt(getChildCount() - 1);
		int position = firstPosition + getChildCount();
		while (last.getRight() < getWidth() && position < itemCount) {
			last = addChild(position++, last.getRight(), true);
			// After a jump the first child may still be off screen on the left.
			if (getChildAt(0).getRight() <= 0) {
				recycle(0);
				firstPosition++;
			}
		}
	}

	private void fillLeft() {
		View first = getChildAt(0);
		while (first.getLeft() > 0 && firstPosition > 0) {
			first = addChild(--firstPosition, first.getLeft(), false);
			if (getChildAt(getChildCount() - 1).getLeft() >= getWidth()) {
				recycle(getChildCount() - 1);
			}
		}
	}

	private void offsetChildren(int dx) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
	}

	/**
	 * Gets the view for position (reusing a recycled view of its type) and lays it out with its
	 * left edge at x, or its right edge at x when it goes before the first child.
	 */
	private View addChild(int position, int x, boolean atEnd) {
		int viewType = adapter.getItemViewType(position);
		ArrayList<View> views = scrapViews.get(viewType);
		View convertView = (views == null || views.isEmpty()) ? null : views.remove(views.size() - 1);
		View child = adapter.getView(position, convertView, this);
		ViewGroup.LayoutParams p = child.getLayoutParams();
		LayoutParams lp;
		if (p instanceof LayoutParams) {
			lp = (LayoutParams) p;
		} else if (p == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		} else {
			lp = new LayoutParams(p);
		}
		lp.viewType = viewType;
		addViewInLayout(child, atEnd ? -1 : 0, lp, true);
		measureItem(child);
		int w = child.getMeasuredWidth();
		int l = atEnd ? x : x - w;
		child.layout(l, 0, l + w, getHeight());
		return child;
	}

	private void measureItem(View child) {
		int lpWidth = child.getLayoutParams().width;
		int widthSpec = lpWidth > 0 ? MeasureSpec.makeMeasureSpec(lpWidth, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
	}

	private void recycle(int index) {
		View child = getChildAt(index);
		removeViewInLayout(child);
		int viewType = ((LayoutParams) child.getLayoutParams()).viewType;
		if (viewType == ITEM_VIEW_TYPE_IGNORE) {
			return;
		}
		ArrayList<View> views = scrapViews.get(viewType);
		if (views == null) {
			views = new ArrayList<View>();
			scrapViews.put(viewType, views);
		}
		views.add(child);
	}

	/**
	 * Smoothly scrolls so the item at select is centred, as far as the ends of the list allow.
	 * Items off screen are measured with lengthCollect.
	 */
	public void centerViewBySelectIndex_system(int select) {
		if (getChildCount() == 0 || select < 0 || select >= itemCount) {
			return;
		}
		scroller.forceFinished(true);
		target = select;
		lastScrollX = 0;
		scroller.startScroll(0, 0, centerOffset(select), 0);
		removeCallbacks(scrollRunnable);
		postOnAnimation(scrollRunnable);
	}

	/**
	 * Distance to scroll so the item at position is centred: exact when it is on screen, otherwise
	 * counted from the first child over the widths in lengthCollect.
	 */
	private int centerOffset(int position) {
		int index = position - firstPosition;
		if (index >= 0 && index < getChildCount()) {
			View child = getChildAt(index);
			return (child.getLeft() + child.getRight() - getWidth()) / 2;
		}
		int dx = getChildAt(0).getLeft() - getWidth() / 2 + itemLength(position) / 2;
		for (int i = firstPosition; i < position; i++) {
			dx += itemLength(i);
		}
		for (int i = position; i < firstPosition; i++) {
			dx -= itemLength(i);
		}
		return dx;
	}

	/**
	 * Places the item at select centred at once (as far as the ends allow), on the next layout.
	 */
	public void centerViewBySelectIndex_custom(int select) {
		scroller.forceFinished(true);
		pendingCenter = select;
		requestLayout();
	}

	private int itemLength(int position) {
		if (lengthCollect != null && position < lengthCollect.size()) {
			return lengthCollect.get(position);
		}
		return getChildAt(0).getWidth();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Accepts null; a new adapter starts at position 0 with no recycled views.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
		scrapViews.clear();
		firstPosition = 0;
		itemCount = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			itemCount = adapter.getCount();
		}
		dataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	@Override
	public View getSelectedView() {
		int index = selectIndex - firstPosition;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	@Override
	public void setSelection(int position) {
		centerViewBySelectIndex_custom(position);
	}

	public ArrayList<Integer> getLengthCollect() {
		return lengthCollect;
	}

	public void setLengthCollect(ArrayList<Integer> lengthCollect) {
		this.lengthCollect = lengthCollect;
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	/**
	 * Remembers the view type a child was made for, so it is only reused for that type.
	 */
	static class LayoutParams extends ViewGroup.LayoutParams {
		int viewType;

		LayoutParams(int width, int height) {
			super(width, height);
		}

		LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
