/*
 * Supplies a navigation bar with only a framework and a mediator. Both other getters return null,
 * so CommonBuilder binds neither a data provider nor an executor. getFrameWork reads the context
 * from the configuration stored by setConfiguration, which must be called first.
 */
package eps.action.factory;

import eps.action.tablibrary.configuration.IConfiguration;
import eps.action.tablibrary.dataprovider.IDataProvider;
import eps.action.tablibrary.framework.IFramework;
import eps.action.tablibrary.framework.NavigationFramework;
import eps.action.tablibrary.functionexecutor.IFunctionExecutor;
import eps.action.tablibrary.mediator.IMediator;
import eps.action.tablibrary.mediator.NavigationMediator;

public class NavigationFactory implements IFactory {

	IConfiguration configuration;

	public NavigationFactory() { }

	@Override
	public void setConfiguration(IConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public IFramework getFrameWork() {
		// Creates a new view on the configured context on every call.
		return new NavigationFramework(configuration.getContext());
	}

	@Override
	public IDataProvider getDataProvider() {
		return null;
	}

	@Override
	public IFunctionExecutor getFunctionExecutor() {
		return null;
	}

	@Override
	public IMediator getMediator() {
		return new NavigationMediator();
	}

}
