/*
 * Supplies the launch menu's parts, creating a new LaunchFramework, LaunchDataProvider,
 * LaunchFuncExecutor or LaunchMediator on every call. Only getFrameWork uses the stored
 * configuration, reading its context, so setConfiguration must come first; the other getters work
 * without it.
 */
package eps.action.factory;

import eps.action.tablibrary.configuration.IConfiguration;
import eps.action.tablibrary.dataprovider.IDataProvider;
import eps.action.tablibrary.dataprovider.LaunchDataProvider;
import eps.action.tablibrary.framework.IFramework;
import eps.action.tablibrary.framework.LaunchFramework;
import eps.action.tablibrary.functionexecutor.IFunctionExecutor;
import eps.action.tablibrary.functionexecutor.LaunchFuncExecutor;
import eps.action.tablibrary.mediator.IMediator;
import eps.action.tablibrary.mediator.LaunchMediator;

public class LaunchFactory implements IFactory {

	/**
	 * Null until setConfiguration runs; held only so getFrameWork can read its context.
	 */
	IConfiguration configuration;

	public LaunchFactory() {
	}

	@Override
	public void setConfiguration(IConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public IFramework getFrameWork() {
		return new LaunchFramework(configuration.getContext());
	}

	@Override
	public IDataProvider getDataProvider() {
		return new LaunchDataProvider();
	}

	@Override
	public IFunctionExecutor getFunctionExecutor() {
		return new LaunchFuncExecutor();
	}

	@Override
	public IMediator getMediator() {
		return new LaunchMediator();
	}

}
