/*
 * Vertical list that measures every adapter row ahead of time and scrolls so the selected row sits
 * centred. calculateItemLengthOnVisible fills lengthCollect with one height per adapter position.
 * processScrolling combines those heights with select to get a pixel distance, which startScroll
 * and scrollVertical pass to the list's own trackMotionScroll through invokeMethod.
 * updateItemStateByIndex recolours the old and new selected rows, and the optional
 * TrackMotionScrollListener is told when each scroll call ends. Heights must be collected after
 * setAdapter, because processScrolling does nothing while lengthCollect is null.
 */
package eps.action.tablibrary.framework.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activity.R;

import config.ReaderConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

import util.ToolUtil;

public class VListView extends ListView {
	/**
	 * Same object as passed to setAdapter, cast to BaseAdapter so calculateItemLengthOnVisible can
	 * build rows itself; null after clean.
	 */
	protected BaseAdapter adapter;
	/**
	 * Adapter position to keep centred; -1 makes processScrolling do nothing, and the field starts
	 * at 0.
	 */
	protected int select;
	/**
	 * Measured height of each adapter row in position order; rows that are not visible hold 0.
	 */
	protected ArrayList<Integer> lengthCollect;
	protected Handler handler;
	protected boolean FLAG_GETIMAGE = true;
	/**
	 * Chooses the measuring width: a fixed 300dp when true, half the page width otherwise.
	 */
	protected boolean landscapeIsTrue;
	TrackMotionScrollListener trackMotionScrollListener;

	public VListView(Context context) {
		super(context);
		setDivider(new ColorDrawable(getResources().getColor(R.color.cl_verticalmenu_divide)));
		ToolUtil.getInstance();
		setDividerHeight(ToolUtil.dip2px(getContext(), 1));
		setOverScrollMode(OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);
		setFastScrollEnabled(true);
		// A cache colour hint of 0 (transparent) keeps the list from painting a solid colour
		// behind rows while scrolling.
		setCacheColorHint(0);
		int padding = Math.round(getResources().getDimension(R.dimen.dim_listview_padding));
		setPadding(padding, 0, padding, 0);
	}

	public void setLandscapeIsTrue(boolean landscapeIsTrue) {
		this.landscapeIsTrue = landscapeIsTrue;
	}
	/* item等比例的撐開，存在lengthCollect中 */
	public void calculateItemLengthOnVisible() {
		// Without an adapter, any previously collected heights are kept unchanged.
		if (adapter == null) {
			return;
		}
		if (lengthCollect == null) {
			lengthCollect = new ArrayList<Integer>();
		} else {
			lengthCollect.clear();
		}
		FLAG_GETIMAGE = false;
		// One scratch view per view type, handed back as convertView so each type is inflated at
		// most once; rows are built with no parent.
		Hashtable<Integer, View> viewTemp = new Hashtable<Integer, View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View view;
			int type = adapter.getItemViewType(i);
			if (viewTemp.get(type) == null) {
				view = adapter.getView(i, null, null);
				viewTemp.put(type, view);
			} else {
				view = adapter.getView(i, viewTemp.get(type), null);
			}

			int realHeight=0;
			// GONE and INVISIBLE rows are recorded as 0 without being measured, so each position
			// still gets exactly one entry.
			if (view.getVisibility() == View.VISIBLE) {
				AbsListView.LayoutParams p = (AbsListView.LayoutParams) view.getLayoutParams();
				int realWidth;
				//這裡可以調整item 的size
				if (landscapeIsTrue) {
					ToolUtil.getInstance();
					realWidth = ToolUtil.dip2px(getContext(), 300);
				} else {
					realWidth = ToolUtil.getInstance().getPageWidth() / 2;
				}

				// Rows without list layout params get WRAP_CONTENT height, so measureView_vertical
				// measures them with no height limit.
				if (null == p) {
					p = new AbsListView.LayoutParams(realWidth, AbsListView.LayoutParams.WRAP_CONTENT);
				} else {
					p.width = realWidth;
				}

				view.setLayoutParams(p);
				measureView_vertical(view);
				realHeight = view.getMeasuredHeight();
			}

			lengthCollect.add(realHeight);
		}
	}

	public void updateItemSize(int position, int height) {
		// Requires calculateItemLengthOnVisible to have run and position to lie within the
		// collected range, or set throws.
		lengthCollect.set(position, height);
	}

	public void updateItemStateByIndex(int currentSelect, int index) {
		// Only on-screen rows exist as children; child index is adapter position minus the first
		// visible position.
		int firstVisiblePosition = getFirstVisiblePosition();
		int vCount = (getChildCount());
		if (firstVisiblePosition <= currentSelect && currentSelect < (firstVisiblePosition + vCount)) {
			getChildAt(currentSelect - firstVisiblePosition).setBackgroundColor(ReaderConfig.getInstance().EffectMenuItemUnSelectColor);
		}
		if (firstVisiblePosition <= index && index < (vCount + firstVisiblePosition)) {
			getChildAt(index - firstVisiblePosition).setBackgroundColor(ReaderConfig.getInstance().EffectMenuItemSelectColor);
		} else {
			// An off-screen new selection cannot be coloured directly, so the adapter is told to
			// rebind instead.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	/* 依select調整垂直捲動位置，使選取項目置中 */
	public void processScrolling() {
		if (select == -1) {
			return;
		}
		if (lengthCollect == null) {
			return;
		}
		// Example: first visible 2, select 4, rows 2 and 3 are 100 and 120 high, divider 1, giving
		// 222; first child at y -30 makes 192; minus half an 800px list gives -208; plus half of
		// row 4's 80px gives -168.
		float tolocationX = 0;
		int firstVisiblePosition = getFirstVisiblePosition();
		View view = getChildAt(0);
		if (view == null) {
			return;
		}
		// Adds height plus divider for every row from the first visible row up to the selection
		// when it is below, and subtracts them when it is above.
		if (select >= firstVisiblePosition) {// below
			for (int i = firstVisiblePosition; i < select; i++) {
				tolocationX += (lengthCollect.get(i) + getDividerHeight());
			}
		} else {// above
			for (int i = firstVisiblePosition - 1; i >= select; i--) {
				tolocationX -= (lengthCollect.get(i) + getDividerHeight());
			}
		}
		tolocationX = view.getY() + tolocationX;
		// Subtracting half the list height and adding half the selected row's height turns the
		// row's top offset into the distance that centres it; both halves use integer division.
		tolocationX -= this.getHeight() / 2;
		tolocationX += lengthCollect.get(select) / 2;
		startScroll(Math.round(tolocationX));
	}

	public void startScroll(int velocityY) {
		// getContext() must be an Activity, or this cast throws ClassCastException.
		scrollVertical(this, (Activity) getContext(), velocityY);
	}

	public void scrollVertical(ListView listView,Activity act, int positionY) {
		if (listView == null)
			return;
		// The distance is negated and passed as both deltas of the list's non-public
		// trackMotionScroll; if the method is not found, nothing moves, but postInvalidate and the
		// listener still run.
		this.invokeMethod(listView, "trackMotionScroll", new Object[] { -positionY, -positionY }, new Class[] { int.class, int.class });
		postInvalidate();
		if (trackMotionScrollListener != null) {
			trackMotionScrollListener.finish();
		}

	}
	public interface TrackMotionScrollListener {
		abstract void finish();
	}

	/**
	 * 通過反射呼叫指定類別（或其父類別）的方法
	 *
	 * @param owner  實例對象
	 * @param method 方法名
	 * @param args   參數值
	 * @param clazz  參數類型
	 * @return 方法回傳值，找不到或失敗時為null
	 */
	public Object invokeMethod(Object owner, String method, Object[] args, Class[] clazz) {
		if (owner == null) {
			return null;
		}
		Class ownerClass = owner.getClass();
		Method method2 = null;
		// getDeclaredMethod sees non-public methods only on the exact class it is asked about, so
		// the search climbs superclasses; methods declared only on Object are never found.
		while (ownerClass != Object.class) {
			try {
				method2 = ownerClass.getDeclaredMethod(method, clazz);
			} catch (NoSuchMethodException | SecurityException e) {
				ownerClass = ownerClass.getSuperclass();
				continue;
			}
			break;
		}
		Object object = null;
		if (method2 != null) {
			method2.setAccessible(true);
			try {
				object = method2.invoke(owner, args);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return object;
	}
	
	public int findViewPosition(View view) {
		int index = -1;
		// Matches by identity against visible children only; e.g. the third child with first
		// visible 10 gives 12, and a non-child gives -1.
		for (int i = 0; i < getChildCount(); i++) {
			if (view == getChildAt(i)) {
				index = i;
				break;
			}
		}
		if (index == -1) {
			return index;
		}
		return getFirstVisiblePosition() + index;
	}

	public void clean() {
		setAdapter(null);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	public void measureView_vertical(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = 0;
		int childHeightSpec;
		// A parent spec of 0 is UNSPECIFIED with size 0, so a pixel lp.width such as the one set
		// while collecting heights becomes an EXACTLY width.
		childWidthSpec = ViewGroup.getChildMeasureSpec(childWidthSpec, child.getPaddingLeft() + child.getPaddingRight(), lp.width);
		int lpHeight = lp.height;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Any adapter given here must extend BaseAdapter, or this cast throws; null passes.
		this.adapter = (BaseAdapter) adapter;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public TrackMotionScrollListener getTrackMotionScrollListener() {
		return trackMotionScrollListener;
	}

	public void setTrackMotionScrollListener(TrackMotionScrollListener trackMotionScrollListener) {
		this.trackMotionScrollListener = trackMotionScrollListener;
	}
}
