/*
 * Contract for a row provider: bind attaches the mediator it reads from, and createView turns a
 * position into a View.
 */
package eps.action.tablibrary.dataprovider;

import android.view.View;

import eps.action.tablibrary.mediator.IMediator;

public interface IDataProvider {

	/**
	 * 创建视图
	 */
	View createView(View convertView, int position, String selectID);

	void bind(IMediator mediator);
}
