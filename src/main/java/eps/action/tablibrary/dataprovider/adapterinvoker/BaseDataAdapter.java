/*
 * Adapts an IDataAdapterInvoker to Android's BaseAdapter: each adapter callback, from counts and
 * view types to items, ids and row views, is forwarded unchanged to the invoker.
 */
package eps.action.tablibrary.dataprovider.adapterinvoker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class BaseDataAdapter extends BaseAdapter {

	/**
	 * Target of every override below, so it must be set before the list first queries the adapter.
	 */
	IDataAdapterInvoker invoker;


	public BaseDataAdapter(IDataAdapterInvoker invoker) {
		this.invoker = invoker;
	}

	@Override
	public int getCount() {
		return invoker.getCount();
	}

	@Override
	public int getViewTypeCount() {
		return invoker.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return invoker.getItemViewType(position);
	}

	@Override
	public Object getItem(int position) {
		return invoker.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return invoker.getItemId(position);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return invoker.getView(position, convertView, parent);
	}

}
