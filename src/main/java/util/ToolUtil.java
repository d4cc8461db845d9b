package util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.tordavan.BookApplication;

import effect.EffectManager;

/**
 * Reader-wide helpers: screen size and orientation from the application context, dp conversion
 * and debug logging.
 */
public class ToolUtil {
	private static ToolUtil instance;
	private Context context;

	private ToolUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Creates the shared instance on the first call; later calls return it unchanged.
	 */
	public static ToolUtil getInstance(Context context) {
		if (instance == null) {
			instance = new ToolUtil(context);
		}
		return instance;
	}

	/**
	 * Falls back to the application's context when getInstance(Context) was never called.
	 */
	public static ToolUtil getInstance() {
		return getInstance(BookApplication.getAppContext());
	}

	/** Current display width in px. */
	public int getPageWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Current display height in px. */
	public int getPageHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * True when the given context is in landscape.
	 */
	public boolean isScreenChange(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** dp to px, rounded, as the effects convert them. */
	public static int dip2px(Context context, float dpValue) {
		return EffectManager.dip2px(context, dpValue);
	}

	/** Debug log only. */
	public static void showLog(String msg) {
		Log.d("ToolUtil", msg);
	}
}
