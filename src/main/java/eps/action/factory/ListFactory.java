/*
 * Supplies the slide list's parts: every getter returns a new ListFramework, ListDataProvider,
 * ListFuncExecutor or ListMediator. The framework is built on the context of the stored
 * configuration, so setConfiguration must be called before getFrameWork; the other three getters
 * ignore it.
 */
package eps.action.factory;

import eps.action.tablibrary.configuration.IConfiguration;
import eps.action.tablibrary.dataprovider.IDataProvider;
import eps.action.tablibrary.dataprovider.ListDataProvider;
import eps.action.tablibrary.framework.IFramework;
import eps.action.tablibrary.framework.ListFramework;
import eps.action.tablibrary.functionexecutor.IFunctionExecutor;
import eps.action.tablibrary.functionexecutor.ListFuncExecutor;
import eps.action.tablibrary.mediator.IMediator;
import eps.action.tablibrary.mediator.ListMediator;

public class ListFactory implements IFactory {

	/**
	 * Null until setConfiguration runs; only the framework getter reads it.
	 */
	IConfiguration configuration;

	public ListFactory ( ) {
	}
	
	@Override
	public void setConfiguration(IConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public IFramework getFrameWork ( ) {
		return new ListFramework(this.configuration.getContext());
	}

	@Override
	public IDataProvider getDataProvider () {
		return new ListDataProvider();
	}

	@Override
	public IFunctionExecutor getFunctionExecutor () {
		return new ListFuncExecutor();
	}

	@Override
	public IMediator getMediator() {
		return new ListMediator();
	}

}
