/*
 * The read side of a panel configuration: its Context, a visibility value and the layout params it
 * is placed with.
 */
package eps.action.tablibrary.configuration;

import android.content.Context;
import android.view.ViewGroup;

public interface IConfiguration {
	public Context getContext();
	public int getVisibility();
	public ViewGroup.LayoutParams getLayoutParams();

}
