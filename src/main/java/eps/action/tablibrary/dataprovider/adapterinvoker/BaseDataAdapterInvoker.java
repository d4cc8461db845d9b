package eps.action.tablibrary.dataprovider.adapterinvoker;

import android.view.View;
import android.view.ViewGroup;

/**
 * Invoker for a list with a single view type; subclasses supply only the count and the views.
 * Item and id are the position itself.
 */
public abstract class BaseDataAdapterInvoker implements IDataAdapterInvoker {

	@Override
	public abstract int getCount();

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

}
