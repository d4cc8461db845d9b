/*
 * Holds the settings for a bookmark list panel. initProperty stores the context, a DisplayManager,
 * the orientation, the visibility and the page listener in the inherited fields. It then builds
 * RelativeLayout params whose width is the menu_list_width dimension and whose height fills the
 * parent. getLayoutParams and getParams return that same object.
 */
package eps.action.tablibrary.configuration;

import android.content.Context;
import android.widget.RelativeLayout;

import com.activity.R;

import eps.component.DisplayManager;

public class BMConfiguration extends IConfigurationTemplate {

	private RelativeLayout.LayoutParams params;

	private DisplayManager dpyManager;
	
	public void initProperty(Context context, DisplayManager dpyManager,
			boolean landscapeIsTrue, int visibility, int id,
			DisplayManager.OnPageListener onPageListener) {
		super.context = context;
		this.dpyManager = dpyManager;
		super.landscapeIsTrue = landscapeIsTrue;
		super.visibility = visibility;
		super.onPageListener = onPageListener;

		// getDimension gives a float pixel size, and the int cast truncates it, so 240.7 becomes
		// 240. Until initProperty or setParams runs, params stays null.
		params = new RelativeLayout.LayoutParams(
			(int) context.getResources().getDimension(R.dimen.menu_list_width),
			RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	public RelativeLayout.LayoutParams getLayoutParams() {
		return params;
	}

	public RelativeLayout.LayoutParams getParams() {
		return params;
	}

	public void setParams(RelativeLayout.LayoutParams params) {
		this.params = params;
	}
	
	@Override
	public void setContext(Context context){
		this.context = context;
	}
	
	public DisplayManager getDpyManager() {
		return dpyManager;
	}

	public void setDpyManager(DisplayManager dpyManager) {
		this.dpyManager = dpyManager;
	}
}
