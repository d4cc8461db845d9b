/*
 * A list view whose layout, look and visibility come from a bound ListMediator, and which forwards
 * page and visibility changes to it. bind must run before structure, setVisibility or
 * setPagebyIndex, because each of them dereferences the mediator. Requests to become VISIBLE are
 * turned into INVISIBLE; only showList makes the list appear.
 */
package eps.action.tablibrary.framework;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.activity.R;

import config.ReaderConfig;

import eps.action.tablibrary.framework.customview.VListView;
import eps.action.tablibrary.mediator.IMediator;
import eps.action.tablibrary.mediator.ListMediator;
import eps.component.DisplayManager;

import util.ToolUtil;

public class ListFramework extends VListView implements IFramework,CListViewInterface
{

	private ListMediator mediator;

	public ListFramework(Context context)
	{
		super(context);
	}

	@Override
	public void bind(IMediator mediator0)
	{
		this.mediator =(ListMediator) mediator0;
	}

	@Override
	public void structure()
	{
		this.setLayoutParams(mediator.getConfiguration().getLayoutParams());
		this.setLandscapeIsTrue(this.landscapeIsTrue);
		this.setVisibility(mediator.getConfiguration().getVisibility());
		this.setDivider(new ColorDrawable(getResources().getColor(R.color.cl_verticalmenu_divide)));
		ToolUtil.getInstance();
		this.setDividerHeight(ToolUtil.dip2px(getContext(), 1.0F));
		this.setBackgroundColor(ReaderConfig.getInstance().EffectMenuItemUnSelectColor);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.setHorizontalScrollBarEnabled(false);
		
		/**
		 * 设置listview 禁止拖拽时 背景阴影
		 */
		super.setCacheColorHint(0);
		/*
		 * 清理分割线
		 */
		this.setDivider(null);
		// The mediator supplies the listener that reacts when the list is attached to or detached
		// from a window.
		this.addOnAttachStateChangeListener(mediator.createOnAttachStateChangeListener());
	}


	@Override
	public void setOnPageSelectListener(DisplayManager.OnPageListener onPageListener)
	{

	}

	@Override
	public void setVisibility(int visibility)
	{
		// VISIBLE is rewritten to INVISIBLE before the mediator or the view sees it, so this path,
		// including the call in structure, never shows the list.
		if(visibility==View.VISIBLE)
		{
			visibility=View.INVISIBLE;
		}
		mediator.executeVisibilityAction(visibility);
		super.setVisibility(visibility);
	}

	@Override
	public void setPagebyIndex(int pageIndex)
	{
		mediator.executeOnPageChanged(pageIndex);
	}
	
	public void showList()
	{
		// Goes to super directly, which skips the rewrite and the mediator notification.
		super.setVisibility(View.VISIBLE);
	}

}
