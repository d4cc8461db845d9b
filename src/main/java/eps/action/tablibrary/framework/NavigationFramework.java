/*
 * A relative layout that hands building, visibility and paging to a bound NavigationMediator, so
 * bind must be called before any other method. structure lets the mediator build the content first
 * and then applies the configured visibility, which setVisibility passes to both the view and the
 * mediator.
 */
package eps.action.tablibrary.framework;

import android.content.Context;
import android.widget.RelativeLayout;

import eps.action.tablibrary.mediator.IMediator;
import eps.action.tablibrary.mediator.NavigationMediator;
import eps.component.DisplayManager;

public class NavigationFramework extends RelativeLayout implements IFramework,CListViewInterface
{
	private NavigationMediator mediator;

	public NavigationFramework(Context context)
	{
		super(context);
	}

	@Override
	public void bind(IMediator mediator0)
	{
		this.mediator =(NavigationMediator) mediator0;
	}

	@Override
	public void structure()
	{
		mediator.structure();
		this.setVisibility(mediator.getConfiguration().getVisibility());
	}

	@Override
	public void setOnPageSelectListener(DisplayManager.OnPageListener onPageListener)
	{
	}

	@Override
	public void setVisibility(int visibility)
	{
		// Unlike the list framework, VISIBLE is passed on unchanged.
		super.setVisibility(visibility);
		mediator.setVisibility(visibility);
	}

	@Override
	public void setPagebyIndex(int pageIndex)
	{
		mediator.setPagebyIndex(pageIndex);
	}


}
