/*
 * Coordinates a horizontal page strip docked at the bottom of the screen. It is sized to 220dp
 * high in portrait and 160dp in landscape. The selected index lives in the framework. Highlighting
 * goes through the data provider for visible children, and off-screen children are handled by an
 * adapter refresh. An item click sends an analytics event, updates the selection, notifies the
 * page listener and centers the item. INVISIBLE builds a fresh adapter and then centers and shows
 * the list after a post; GONE drops the adapter. structure sets the page singleton before
 * configuring, and the click listener needs that singleton.
 */
package eps.action.tablibrary.mediator;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.activity.R;
import com.activity.ReaderMessage;

import eps.action.tablibrary.configuration.LaunchConfiguration;
import eps.action.tablibrary.dataprovider.LaunchDataProvider;
import eps.action.tablibrary.framework.LaunchFramework;
import eps.action.tablibrary.functionexecutor.LaunchFuncExecutor;
import eps.component.DisplayManager;

import modle.ArticleModle;
import modle.ArticlePageAdapter;
import modle.GaTrackerReader;

import util.ToolUtil;

public class LaunchMediator
		extends
		MediatorImplementor<LaunchConfiguration, LaunchFramework, LaunchDataProvider, LaunchFuncExecutor> {

	
	// 页面数据的引用
	private ArticlePageAdapter articleAdapter;
	// 数据适配器
	private BaseAdapter dataAdapter;

	public int getItemViewType(int position) {
		return mExecutor.getItemViewType(position);
	}

	public int getViewTypeCount() {
		return mExecutor.getViewTypeCount();
	}

	public String[] getUrl(int position) {
		return mExecutor.getUrl(position);
	}
	
	/**
	 * 设置各个组件间的关联
	 * */
	@Override
	public void structure() {
		this.articleAdapter = ArticlePageAdapter.getInstance();
		this.mExecutor.structure();
		this.configure();
	}

	public void setPagebyIndex(int selectIndex) {
		// Reselecting the current index changes nothing.
		if(selectIndex==this.mFramework.getSelectIndex()){
			return ;
		}
		// Runs before setSelectIndex because it needs the old index to un-highlight it.
		this.updateItemStateByIndex(this.mFramework.getSelectIndex(), selectIndex);
		this.mFramework.setSelectIndex(selectIndex);
		this.mFramework.centerViewBySelectIndex_system(selectIndex);
	}

	/**
	 * configure.
	 */
	public void configure() {
		//设置属性
		if (!mConfig.isLandscapeIsTrue()) {// 竖向
			// Full width, with a height converted from dp to pixels for the device, anchored to
			// the parent's bottom-left corner.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, ToolUtil.dip2px(
							mConfig.getContext(), 220.0F));
			param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			this.mFramework.setLayoutParams(param);
		} else {// 横向
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, ToolUtil.dip2px(
							mConfig.getContext(), 160.0F));
			param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			this.mFramework.setLayoutParams(param);
		}

		// listView 居中
		this.mFramework.setGravity(Gravity.CENTER_VERTICAL);
		// Disables the overscroll effect and the scroll bar of the horizontal list.
		this.mFramework.gethListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.mFramework.gethListView()
				.setHorizontalScrollBarEnabled(false);
		this.mFramework.setBackgroundColor(mConfig.getContext()
				.getResources().getColor(R.color.eps_menu_backgroundcolor));
	}

	/**
	 * 创建该控件的所有事件的监听器，供内部创建的每一个Item与其触发
	 * 创建OnItemClickListener
	 * 
	 * @return : 创建好的OnItemClickListener.
	 */
	public AdapterView.OnItemClickListener createItemCLickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click that has no item view is ignored.
				if (view != null) {
					ArticleModle page = null;
					// 横屏
					if (ArticlePageAdapter.getDirection() == 2) {
						// A direction value of 2 reads horizontal page data, and any other value
						// reads vertical page data.
						page = articleAdapter.getHPageData(position);
					} else {// 竖屏
						page = articleAdapter.getVPageData(position);
					}
					// GAnalytics
					GaTrackerReader.sendEvent("Horizontal Navigation",
							"Page Switched/"
									+ GaTrackerReader.Orientation,
							GaTrackerReader.ArticleID + "/"
									+ GaTrackerReader.PageNo + ":"
									+ page.getArticleID() + "/"
									+ (page.getCellIndex() + 1));

					// The old index is read from the framework before the new one is stored.
					updateItemStateByIndex(mFramework.getSelectIndex(), position);
					mFramework.setSelectIndex(position);

					// 触发翻页事件
					DisplayManager.OnPageListener onPageListener = mConfig
							.getOnPageListener();
					if (onPageListener != null) {
						onPageListener.onPageChange(mFramework,
								mFramework.getSelectIndex(), 0);
					}
					mFramework.centerViewBySelectIndex_system(mFramework.getSelectIndex());
				}
			}

		};
	}

	/**
	 * 更新item状态 当选中时
	 * */
	public void updateItemStateByIndex(int lastSelectIndex, int currentSelectIndex) {
		// Only children currently on screen can be changed directly. For example, with firstV 5
		// and count 4 the visible positions are 5 to 8. A last index of 6 is cleared through child
		// 1. A current index of 10 is off-screen, so the adapter is refreshed and draws the
		// highlight when that item appears.
		int firstV = mFramework.gethListView()
				.getFirstVisiblePosition();
		int count = mFramework.gethListView().getChildCount();
		// 上一次
		if (firstV <= lastSelectIndex
				&& lastSelectIndex < firstV + count) {
			View lastView = this.mFramework.gethListView().getChildAt(
					lastSelectIndex - firstV);
			// 调用myProvider来设置选中
			this.mProvider.setSelect(false, lastView);
		}
		// 当前
		if (firstV <= currentSelectIndex
				&& currentSelectIndex < count + firstV) {

			View currentView = this.mFramework.gethListView().getChildAt(
					currentSelectIndex - firstV);
			// 调用myProvider来设置选中
			this.mProvider.setSelect(true, currentView);
		} else {
			// 更新数据源
			if (this.dataAdapter != null) {
				this.dataAdapter.notifyDataSetChanged();
			}
		}
	}

	public void setVisibility(int visibility) {
		switch (visibility) {
		case View.VISIBLE:
			break;
		case View.INVISIBLE:
			// A new adapter is created every time the strip becomes INVISIBLE.
			this.dataAdapter = createAdapter();
			this.mFramework.gethListView().setAdapter(this.dataAdapter);
			this.dataAdapter.notifyDataSetChanged();

			// The posted runnable runs after the current message queue, once the list has had a
			// chance to lay out. It stops if item lengths cannot be calculated or the view has
			// been detached.
			this.mFramework.post(new Runnable(){

				@Override
				public void run() {
					if(mFramework.calculateItemLengthOnVisible()==false||mFramework.isOnDetachedFromWindow()){
						ReaderMessage.printMessage("launch", "==========> ondeathwindow or pageadapter is null");
						return ;
					}
					//1.向PageAdapter请求当前选中的Page
					int selectIndex = mFramework.getSelectIndex();
					
					//2.根据当前页面计算居中的策略
					mFramework.centerViewBySelectIndex_custom(selectIndex);
					
					//3.显示根据selectIndex
					mFramework.showList();
				}
			});
			break;
		case View.GONE:
			// Drops the adapter from the list and the field, so later highlight updates do not
			// refresh it.
			this.mFramework.gethListView().setAdapter(null);
			this.dataAdapter = null;
			break;
		}
	}

	/**
	 * 创建Adapter
	 * 
	 * @return :Adapter
	 * */
	public BaseAdapter createAdapter() {
		return this.mProvider.createDataAdapter();
	}

}
