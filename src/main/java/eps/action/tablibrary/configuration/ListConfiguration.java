/*
 * Configuration for the article list panel. initProperty stores the shared fields and an anchor
 * view id. It then builds params that are menu_list_width wide, match the parent's height, sit
 * below the anchor view and align to the parent's left edge.
 */
package eps.action.tablibrary.configuration;

import android.content.Context;
import android.widget.RelativeLayout;

import com.activity.R;

import eps.component.DisplayManager;

public class ListConfiguration extends IConfigurationTemplate {

	private RelativeLayout.LayoutParams params;
	private int BELOW_ID;

	public void initProperty(Context context, boolean landscapeIsTrue,int visibility, int id,
			DisplayManager.OnPageListener onPageListener) {
		super.context = context;
		super.landscapeIsTrue = landscapeIsTrue;
		super.visibility = visibility;
		this.BELOW_ID = id;
		super.onPageListener = onPageListener;
		
		params = new RelativeLayout.LayoutParams(
				(int) context.getResources().getDimension(R.dimen.menu_list_width),
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The id is copied into the params here. setBELOW_ID changes only the stored field and
		// leaves this rule pointing at the old id.
		params.addRule(RelativeLayout.BELOW, id);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	}
	
	public int getBELOW_ID() {
		return BELOW_ID;
	}

	public void setBELOW_ID(int belowId) {
		BELOW_ID = belowId;
	}

	@Override
	public RelativeLayout.LayoutParams getLayoutParams() {
		return this.params;
	}
}
