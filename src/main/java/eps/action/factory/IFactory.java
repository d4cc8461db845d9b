/*
 * Abstract factory for a component's four parts. setConfiguration comes first, and implementations
 * may return null for the data provider or the function executor.
 */
package eps.action.factory;

import eps.action.tablibrary.configuration.IConfiguration;
import eps.action.tablibrary.dataprovider.IDataProvider;
import eps.action.tablibrary.framework.IFramework;
import eps.action.tablibrary.functionexecutor.IFunctionExecutor;
import eps.action.tablibrary.mediator.IMediator;

public interface IFactory {

	public void setConfiguration ( IConfiguration configuration );

	public IFramework getFrameWork ( );

	public IDataProvider getDataProvider ( );

	public IFunctionExecutor getFunctionExecutor ( );
	
	public IMediator getMediator ( );

}
