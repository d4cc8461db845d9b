/*
 * Static helpers for a reader view. configTouchArea and isClickInVisibleArea size and test a
 * border band of the page in which taps do not count, through padding fields shared by every
 * caller. The other methods show or hide a TextView depending on its text, and read JSON values
 * with fallbacks. configTouchArea must run before the paddings match the current config.
 */
package eps.action;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import config.ReaderConfig;

import org.json.JSONObject;

import util.ToolUtil;

public class Tools {

	/**
	 * When false, every tap counts as inside the visible area, whatever the paddings are.
	 */
	static public boolean borderTouchAreaIsOpen = true;
	static public int leftPadding;
	static public int rightPadding;
	static public int topPadding;
	static public int bottomPadding;
	
	public Tools() {}
	
	/**
	 * Left, right and bottom bands take the configured width converted from dp to px. Hidden
	 * horizontal navigation removes the bottom band, and no transition animation removes the side
	 * bands. topPadding is left as it is.
	 */
	public static void configTouchArea(Context context) {
		int width = ToolUtil.dip2px(context, ReaderConfig.getInstance().PageBorderClickAreaWidth);
		leftPadding = width;
		rightPadding = width;
		bottomPadding = width;
		if (ReaderConfig.getInstance().IsHorizontalNavigationHidden) {
			bottomPadding = 0;
		}
		if (ReaderConfig.getInstance().PageTransitionAnimation == ReaderConfig.PageTransitionAnimationType.None) {
			leftPadding = 0;
			rightPadding = 0;
		}
	}
	
	public static boolean isClickInVisibleArea(View paramView, int x, int y) {
		if (!borderTouchAreaIsOpen) {
			return true;
		}

		int width = paramView.getWidth();
		int height = paramView.getHeight();

		// The bottom band is counted twice. For a 1080x1920 view with side and bottom paddings of
		// 48 and a top padding of 0, a tap passes when x is 48..1032 and y is 0..1824.
		if (leftPadding <= x && x <= width - rightPadding && topPadding <= y && y <= height - bottomPadding * 2) {
			return true;
		}

		return false;
	}
	
	public static void assignViewText(TextView view, String strValue) {
		// The literal text "null" counts as empty and hides the view.
		if (strValue == null || strValue.length() == 0 || strValue.contentEquals("null")) {
			view.setText(null);
			view.setVisibility(View.GONE);
		} else {
			view.setText(strValue);
			view.setVisibility(View.VISIBLE);
		}
	}
	
	public static String getString(JSONObject jsonObject, String key, String defaultValue) {
		String value = defaultValue;
		try {
			if (jsonObject != null && jsonObject.length() > 0 && key != null
					&& key.length() > 0 && jsonObject.has(key)) {
				value = jsonObject.getString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
		int value = defaultValue;
		try {
			// Any failure, including a null object or a missing key, leaves defaultValue.
			value = jsonObject.getInt(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
