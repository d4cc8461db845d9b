/*
 * Handles user and lifecycle events for a vertical page-thumbnail list by calling into the bound
 * ListMediator. A clicked item moves the highlight, reports the page to the configured page
 * listener and then scrolls. An incoming page index moves the highlight only if it differs from
 * the current one. Attaching refreshes the adapter and repositions the list, and detaching
 * releases the adapter and the framework's handler. bind must run before any other method, because
 * every method dereferences the mediator.
 */
package eps.action.tablibrary.functionexecutor;

import android.view.View;

import eps.action.tablibrary.configuration.ListConfiguration;
import eps.action.tablibrary.framework.ListFramework;
import eps.action.tablibrary.mediator.IMediator;
import eps.action.tablibrary.mediator.ListMediator;
import eps.component.DisplayManager;

import modle.ArticlePageAdapter;

public class ListFuncExecutor implements IFunctionExecutor {
	/**
	 * Set only by bind, so it stays null until the mediator has bound this executor.
	 */
	private  ListMediator mediator;
	@Override
	public void structure() {
	}

	/**
	 * 处理onClick事件
	 * 
	 * @param clickedView
	 *            : 被单击了view
	 * */
	public void onPageChange(View clickedView) {
		ListConfiguration config = mediator.getConfiguration();
		ListFramework framework = mediator.getFramework();

		// 1.对ListView的UI进行更改
		int selectIndex = mediator.findViewPosition(clickedView);
		mediator.updateItemStateByIndexOnListView(selectIndex);

		// 2. 触发翻页事件
		DisplayManager.OnPageListener onPageListener = config.getOnPageListener();
		if (onPageListener != null) {
			selectIndex = mediator.getSelect();
			if (config.isLandscapeIsTrue()) {
				ArticlePageAdapter articlePageAdapter = ArticlePageAdapter
						.getInstance();
				selectIndex = articlePageAdapter.getHPageIndex(mediator.getSelect());
			}
			// The framework is passed as the event source.
			onPageListener.onPageChange(framework, selectIndex, 0);
		}

		// 3. 最后处理滚动
		mediator.processScrolling();
	}

	@Override
	public void bind(IMediator mediator) {
		this.mediator = (ListMediator)mediator;
	}
	
	/**
	 * 附着到窗口后，刷新数据并重新计算正确的定位
	 * */
	public void executeOnViewAttachedToWindow(){
		 // The adapter is null while the list is gone or detached, because both of those paths set
		 // it to null; with no adapter there is nothing to refresh or position.
		 if(mediator.getAdapter()!=null){
			 mediator.getAdapter().notifyDataSetChanged();
			 mediator.processScrolling();
		 }
	}
	
	/**
	 * 当从界面中被销毁
	 * */
	public void executeOnViewDetachedFromWindow(){
		ListFramework framework = mediator.getFramework();
		framework.setAdapter(null);
		if(framework.getHandler()!=null){
			
			// A null token removes every pending callback and message, so no queued work runs
			// against the detached list.
			framework.getHandler().removeCallbacksAndMessages(null);
			framework.setHandler(null);
		}
	}
	
	/**
	 * 要滚到指定的位置
	 * @param selectIndex : 指向真实的pageIndex,方向要转化一下
	 * */
	public void executeOnPageChanged(int selectIndex){
		if(mediator.getConfiguration().isLandscapeIsTrue()){
			ArticlePageAdapter adapter = ArticlePageAdapter.getInstance();
			// In landscape the incoming horizontal page index is turned into a list position
			// before it is compared, highlighted and stored.
			selectIndex = adapter.getVPageIndex(selectIndex);
		}
		//1. 判断是否到和原有的Page重叠
		if(mediator.getSelect()==selectIndex){
			// Repeating the current page changes neither the highlight nor the scroll position.
			return ;
		}
		// Clears the highlight on the previously stored selection, highlights the new one and
		// stores it.
		mediator.updateItemStateByIndexOnListView(selectIndex);
		mediator.setSelect(selectIndex);
		//2. 有适配器时重新定位
		if(mediator.getAdapter()!=null){
			mediator.processScrolling();
		}
	}

}
