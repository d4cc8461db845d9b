/*
 * Factory that wraps a supplied invoker in a fresh BaseDataAdapter.
 */
package eps.action.tablibrary.dataprovider.adapterinvoker;

public class DataAdapterCreater {

	public BaseDataAdapter createIDataAdapter(IDataAdapterInvoker invoker) {
		return new BaseDataAdapter(invoker);

	}

}
