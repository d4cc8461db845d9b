/*
 * Supplies the bookmark list's parts. Each getter creates a new BMFramework, BMDataProvider,
 * BMFuncExecutor or BMMediator, so repeated calls never share instances. setConfiguration must
 * precede getFrameWork, which reads the context from the stored configuration.
 */
package eps.action.factory;

import eps.action.tablibrary.configuration.IConfiguration;
import eps.action.tablibrary.dataprovider.BMDataProvider;
import eps.action.tablibrary.dataprovider.IDataProvider;
import eps.action.tablibrary.framework.BMFramework;
import eps.action.tablibrary.framework.IFramework;
import eps.action.tablibrary.functionexecutor.BMFuncExecutor;
import eps.action.tablibrary.functionexecutor.IFunctionExecutor;
import eps.action.tablibrary.mediator.BMMediator;
import eps.action.tablibrary.mediator.IMediator;

public class BMFactory implements IFactory {

	/**
	 * Used only for getFrameWork's context; the other getters ignore it.
	 */
	IConfiguration configuration;

	public BMFactory() {
	}

	@Override
	public void setConfiguration(IConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public IFramework getFrameWork() {
		return new BMFramework(configuration.getContext());
	}

	@Override
	public IDataProvider getDataProvider() {
		return new BMDataProvider();
	}

	@Override
	public IFunctionExecutor getFunctionExecutor() {
		return new BMFuncExecutor();
	}

	@Override
	public IMediator getMediator() {
		return new BMMediator();
	}
}
