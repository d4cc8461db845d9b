/*
 * Produces list adapters whose BaseAdapter callbacks all forward to a caller-supplied
 * AdapterFunctionExecutor, so callers implement only the item count and view creation. A lazily
 * created singleton, guarded by synchronization, hands out the adapters, and each call creates a
 * new adapter.
 */
package eps.action.builder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public final class DataAdapterBuilder {

	private static DataAdapterBuilder builder;

	public synchronized static DataAdapterBuilder getInstance ( ) {
		if ( builder == null ) {
			builder = new DataAdapterBuilder ( );
		}
		return builder;
	}
	
	public BaseAdapter createDataAdapter (AdapterFunctionExecutor executor) {
		return new IDataAdapter(executor);
	}
	
	/**
	 * By default getItem returns the position itself, boxed, and getItemId returns it widened to
	 * long. Override both when items carry real data or stable ids.
	 */
	public static abstract class AdapterFunctionExecutor {
		
		public abstract int getCount ( );
		
		public abstract View getView (int position , View convertView, ViewGroup parent) ;
		
		public Object getItem ( int position ) {
			return position;
		}
		
		public long getItemId ( int position ) {
			return position;
		}
		
	}
	
	class IDataAdapter extends BaseAdapter {
		
		AdapterFunctionExecutor executor;

		public IDataAdapter ( AdapterFunctionExecutor executor ) {
			this.executor = executor;
		}
		
		@Override
		public int getCount() {
			return executor.getCount ( );
		}

		@Override
		public Object getItem(int position) {
			return executor.getItem ( position );
		}

		@Override
		public long getItemId(int position) {
			return executor.getItemId ( position );
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return executor.getView ( position , convertView, parent );
		}
		
	}

}
