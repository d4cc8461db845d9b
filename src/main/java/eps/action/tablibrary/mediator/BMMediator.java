/*
 * Coordinates a bookmark list panel. Selection, add, edit, delete and page clicks go to
 * BMFuncExecutor, and list state is read from the BMFramework list view. The bookmark array is
 * held by the data provider, and the selected article ID is held here. structure builds the
 * executor first and then starts loading bookmarks. It passes a null first argument and a loading
 * listener whose finish refreshes the framework with property 1.
 */
package eps.action.tablibrary.mediator;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import eps.action.tablibrary.configuration.BMConfiguration;
import eps.action.tablibrary.dataprovider.BMDataProvider;
import eps.action.tablibrary.framework.BMFramework;
import eps.action.tablibrary.framework.customview.SysBookMarkListItem;
import eps.action.tablibrary.functionexecutor.BMFuncExecutor;

import java.util.ArrayList;

import org.json.JSONObject;

public class BMMediator
		extends
		MediatorImplementor<BMConfiguration, BMFramework, BMDataProvider, BMFuncExecutor> {

	/**
	 * 当前的选中id
	 * */
	private String selectID = "";

	public void bookMarkExistIsTrue(int selectIndex) {
		this.mExecutor.bookMarkExistIsTrue(selectIndex);
	}

	/**
	 * 查找当前Item对应于当前位置
	 * 
	 * */
	public int findViewPosition(View view) {
		return this.mFramework.getListView().findViewPosition(view);
	}

	public void visibilityHandle(int visibility) {
		// VISIBLE does nothing. INVISIBLE refreshes the framework with property 2. GONE detaches
		// the adapter from the list view.
		switch (visibility) {
		case View.VISIBLE:
			break;
		case View.INVISIBLE:
			this.mFramework.refreshProperty(2);
			break;
		case View.GONE:
			this.mFramework.getListView().setAdapter(null);
			break;
		}
	}

	/**
	 * 用于改变状态的，改变选中的
	 * */
	public void setPagebyIndex(int index) {
		this.mExecutor.setPagebyIndex(index);
	}

	/**
	 * 设置头部添加按钮的可见性
	 * */
	public void setHeadBtnVisibility(int visibility) {
		this.mFramework.getHeadComp().getAddBut().setVisibility(visibility);
	}

	public void updateItemStateByIndexOnListView(int selectIndex) {
		this.mFramework.getListView().updateItemStateByIndex(
				this.mFramework.getListView().getSelect(), selectIndex);
		this.mFramework.getListView().setSelect(selectIndex);
	}

	/**
	 * 启动选中View的重新定位
	 * */
	public void processScrolling() {
		this.mFramework.getListView().processScrolling();
	}

	/**
	 * 得到内部的适配器
	 */
	public ListAdapter getFrameWorkListAdapter() {
		return this.mFramework.getListView().getAdapter();
	}

	/**
	 * 建立列表一项被删除后的监听器
	 * 
	 * @return 建立的监听器
	 */
	public SysBookMarkListItem.DeleteListener createOnBookMarkDeleteListener() {
		// Forwards the deleted index and resultLength to the executor unchanged.
		return new SysBookMarkListItem.DeleteListener() {

			@Override
			public void delete(int index, int resultLength) {
				mExecutor.delete(index, resultLength);
			}
		};
	}

	/**
	 * 创建添加新书签的按钮的监听器
	 * 
	 * @return 创建的监听器
	 */
	public View.OnClickListener createOnBookMarkAddListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mExecutor.add();
			}
		};
	}

	/**
	 * 创建进入编辑模式的按钮的监听器
	 * 
	 * @return 创建的监听器
	 */
	public View.OnClickListener createOnBookMarkEditListener() {
		// The clicked view is passed on so the executor knows which control started edit mode.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mExecutor.edit(v);
			}
		};
	}

	/**
	 * 创建翻页监听器
	 */
	public View.OnClickListener createOnPageChangeListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mExecutor.onPageChange(v);
			}
		};
	}

	/**
	 * 创建书签加载监听器
	 */
	public BookMarkCollectionLoadingListener createBookMarkCollectionLoadingListener() {
		return new BookMarkCollectionLoadingListener() {

			@Override
			public void finish() {
				// A finished load refreshes the framework with property 1; a cancelled load leaves
				// the panel as it is.
				mFramework.refreshProperty(1);
			}

			@Override
			public void cancel() {
			}

		};
	}

	/**
	 * 创建Adapter
	 * 
	 * @return :Adapter
	 * */
	public BaseAdapter createAdapter() {
		return this.mProvider.createDataAdapter();
	}

	/**
	 * 设置当前选中页面的articleID
	 * */
	public void setSelectID(String selectID) {
		this.selectID = selectID;
	}

	public String getSelectID() {
		return selectID;
	}

	public void setBookMarkArr(ArrayList<JSONObject> bookMarkArr) {
		this.mProvider.setBookMarkArr(bookMarkArr);
	}

	public ArrayList<JSONObject> getBookMarkArr() {
		return this.mProvider.getBookMarkArr();
	}

	/**
	 * 构造
	 * */
	@Override
	public void structure() {
		this.mExecutor.structure();
		// Runs after the executor's own structure step, so loading starts only once the executor
		// is built.
		this.mExecutor.buildBookMarkArr(null,
				this.createBookMarkCollectionLoadingListener());

	}

	/**
	 * Callback pair reported by the bookmark loading started in structure.
	 */
	public interface BookMarkCollectionLoadingListener {
		void cancel();

		void finish();
	}
}
