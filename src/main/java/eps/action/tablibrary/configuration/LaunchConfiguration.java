/*
 * Configuration for the launch list. ititProperty assigns the four inherited fields directly, with
 * the same effect as the base class's four-argument initProperty.
 */
package eps.action.tablibrary.configuration;

import android.content.Context;
import android.view.ViewGroup;

import eps.component.DisplayManager;

public class LaunchConfiguration extends IConfigurationTemplate {

	private ViewGroup.LayoutParams params;
	
	public void ititProperty(Context context,
			boolean landscapeIsTrue,int visibility, DisplayManager.OnPageListener onPageListener) {
		super.context = context;
		super.landscapeIsTrue = landscapeIsTrue;
		super.visibility = visibility;
		super.onPageListener = onPageListener;
	}
	
	/**
	 * Returns the params field, which no code in this class assigns, so the result is null.
	 */
	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		return params;
	}
}
