/*
 * Holds the settings for a flash notice panel: a type string, a DisplayManager and layout params
 * supplied by the caller. The inherited fields are set through the base class's four-argument
 * initProperty.
 */
package eps.action.tablibrary.configuration;

import android.content.Context;
import android.widget.RelativeLayout;

import eps.component.DisplayManager;

public class FlashNoticeConfiguration extends IConfigurationTemplate {

	private String type;
	public final static String LEFT = "left";
	public final static String RIGHT = "right";
	// displayManager: 页面管理器
	private DisplayManager displayManager;
	// params: 显示参数
	private RelativeLayout.LayoutParams params;

	public void initProperty(Context context, String type,
			boolean landscapeIsTrue, int visibility, DisplayManager dpyManager,
			RelativeLayout.LayoutParams params) {
		// The listener is passed as null, so any page listener set earlier is cleared.
		super.initProperty(context, landscapeIsTrue, visibility, null);
		this.type = type;
		this.displayManager = dpyManager;
		this.params = params;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public DisplayManager getDisplayManager() {
		return displayManager;
	}

	public void setDisplayManager(DisplayManager displayManager) {
		this.displayManager = displayManager;
	}

	/**
	 * Returns the params object passed to initProperty as it is, with no default, so it is null
	 * before initProperty runs.
	 */
	@Override
	public RelativeLayout.LayoutParams getLayoutParams() {
		return this.params;
	}
}
