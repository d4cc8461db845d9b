/*
 * Contract that BaseDataAdapter forwards its callbacks to, one method per BaseAdapter callback, so
 * counts, items and row views come from any implementer.
 */
package eps.action.tablibrary.dataprovider.adapterinvoker;

import android.view.View;
import android.view.ViewGroup;

public interface IDataAdapterInvoker {

	public abstract int getCount();

	public abstract int getViewTypeCount();

	public abstract int getItemViewType(int position);

	public abstract Object getItem(int position);

	public abstract long getItemId(int position);

	public abstract View getView(int position, View convertView, ViewGroup parent);

}
