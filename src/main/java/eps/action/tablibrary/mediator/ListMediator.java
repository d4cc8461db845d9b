/*
 * Coordinates a vertical thumbnail list. On INVISIBLE it installs a new adapter, and after 50 ms
 * it places the selected item in the middle with image loading turned off. After another 50 ms it
 * turns loading back on and shows the list. GONE removes the adapter. The selection is stored in
 * the framework. Page changes and attach or detach events go to ListFuncExecutor. A thumbnail
 * click sends an analytics event for the target page before the executor handles it.
 */
package eps.action.tablibrary.mediator;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.activity.ReaderMessage;

import eps.action.tablibrary.configuration.ListConfiguration;
import eps.action.tablibrary.dataprovider.ListDataProvider;
import eps.action.tablibrary.framework.ListFramework;
import eps.action.tablibrary.functionexecutor.ListFuncExecutor;

import modle.ArticleModle;
import modle.ArticlePageAdapter;
import modle.GaTrackerReader;

public class ListMediator
		extends
		MediatorImplementor<ListConfiguration, ListFramework, ListDataProvider, ListFuncExecutor> {

	
	/**
	 * 当切换显示和隐藏时的操作。
	 * 
	 * @param visibility
	 *            :当为INVISIBLE，则重新设置适配器并居中选中项；当为GONE，则设为null；
	 * */
	public void executeVisibilityAction(int visibility) {
		switch (visibility) {
		case View.VISIBLE:
			break;
			
		case View.INVISIBLE:
			BaseAdapter adapter = createAdapter();
			this.mFramework.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			this.mFramework.postDelayed(new Runnable(){

				@Override
				public void run() {
					//计算当前选中项的高度
					View view = getAdapter().getView(mFramework.getSelect(), null,null);
					mFramework.measureView_vertical(view);
					int M = view.getMeasuredHeight();
					// Top offset that centers the item; for example, a 600px list and a 200px item
					// give (600-200)/2 = 200.
					int topSingle = (mFramework.getHeight()-M)/2;
					// Image loading stays off while the list is positioned and is turned back on
					// in the second delayed step.
					mConfig.setLoadImageIsTrue(false);
					mFramework.setSelectionFromTop(mFramework.getSelect(), topSingle);
					mFramework.requestLayout();
					ReaderMessage.printMessage("listmark", "message:" + mFramework.getMeasuredHeight() + " "
							+ mFramework.getHeight() + " " + M + " " + mFramework.getSelect());
					mFramework.postDelayed(new Runnable(){
						@Override
						public void run() {
							mConfig.setLoadImageIsTrue(true);
							mFramework.showList();
						}
					}, 50);
				}
				
			},50);
			break;
			
		case View.GONE:
			this.mFramework.setAdapter(null);
			break;
		}
	}
	
	public void executeOnPageChanged(int selectIndex){
		this.mExecutor.executeOnPageChanged(selectIndex);
	}
	

	/**
	 * 查找当前Item对应于当前位置
	 * 
	 * */
	public int findViewPosition(View view) {
		return this.mFramework.findViewPosition(view);
	}

	public void updateItemStateByIndexOnListView(int selectIndex) {
		this.mFramework.updateItemStateByIndex(
				this.mFramework.getSelect(), selectIndex);
		this.mFramework.setSelect(selectIndex);
	}

	/**
	 * 启动选中View的重新定位
	 * */
	public void processScrolling() {
		this.mFramework.processScrolling();
	}

	/**
	 * 得到当前选中的
	 * */
	public int getSelect() {
		return this.mFramework.getSelect();
	}

	/**
	 * 设置选中的
	 * */
	public void setSelect(int select) {
		this.mFramework.setSelect(select);
	}

	/**
	 * 得到当前的适配器
	 * */
	public BaseAdapter getAdapter() {
		// A null adapter is returned as null; any adapter that is set is cast to BaseAdapter.
		ListAdapter adapter = this.mFramework.getAdapter();
		if (adapter == null) {
			return null;
		} else {
			return (BaseAdapter)adapter;
		}
	}


	/**
	 * 缩略图格的监听器
	 * 
	 * @return :ListMediator的翻页监听器
	 */
	public View.OnClickListener createOnPageChangeListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取真正的selectIndex
				int selectIndex = findViewPosition(v); // 此处的index为view的索引，非page可用的
				ArticleModle page = null;
				// 横屏
				if (ArticlePageAdapter.getDirection() == 2) {
					// In landscape the view position is converted to a horizontal page index
					// before page data is looked up.
					selectIndex = ArticlePageAdapter.getInstance()
							.getHPageIndex(selectIndex);
					page = ArticlePageAdapter.getInstance().getHPageData(
							selectIndex);
				} else { // 竖屏
					page = ArticlePageAdapter.getInstance().getVPageData(
							selectIndex);
				}

				GaTrackerReader.sendEvent("Top Navigation",
						"Page Switched/" + GaTrackerReader.Orientation,
						GaTrackerReader.ArticleID + "/" + GaTrackerReader.PageNo
								+ ":" + page.getArticleID() + "/"
								+ (page.getCellIndex() + 1));
				// The executor works out the position again from the view itself.
				mExecutor.onPageChange(v);
			}

		};
	}

	@Override
	public void structure() {
	}

	/**
	 * 创建附着控制器
	 * */
	public View.OnAttachStateChangeListener createOnAttachStateChangeListener() {
		// Attach and detach are forwarded to the executor, which refreshes or releases the list.
		return new View.OnAttachStateChangeListener() {

			@Override
			public void onViewAttachedToWindow(View v) {
				mExecutor.executeOnViewAttachedToWindow();
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				mExecutor.executeOnViewDetachedFromWindow();
			}
		};
	}

	public BaseAdapter createAdapter() {
		return this.mProvider.createDataAdapter();
	}
}
