/*
 * Assembles a UI component from a factory. build passes the configuration to the factory and takes
 * a framework, data provider, function executor and mediator from it. It then wires the mediator
 * to the other three, binds each non-null part back to the mediator, and finally calls structure
 * on the framework. setConfiguration must come before build, and getFrameWork returns null until
 * build has run.
 */
package eps.action.builder;

import eps.action.factory.IFactory;
import eps.action.tablibrary.configuration.IConfiguration;
import eps.action.tablibrary.dataprovider.IDataProvider;
import eps.action.tablibrary.framework.IFramework;
import eps.action.tablibrary.functionexecutor.IFunctionExecutor;
import eps.action.tablibrary.mediator.IMediator;

public class CommonBuilder implements IBuilder {

	protected IFactory ifactory;
	protected IFramework frameWork;
	protected IDataProvider provider;
	protected IFunctionExecutor executor;
	protected IConfiguration config;
	protected IMediator mediator;

	public CommonBuilder(IFactory builder) {
		this.ifactory = builder;
	}

	@Override
	public void setConfiguration(IConfiguration configuration) {
		this.config = configuration;
	}

	@Override
	public void build() {
		// Set first because the factories read the configuration's context when creating the
		// framework.
		ifactory.setConfiguration(this.config);
		this.frameWork = ifactory.getFrameWork();
		this.provider = ifactory.getDataProvider();
		this.executor = ifactory.getFunctionExecutor();
		this.mediator = ifactory.getMediator();
		
		if (this.mediator != null) {
			this.mediator.setConfiguration(this.config);
			this.mediator.setFramework(this.frameWork);
			this.mediator.setDataProvider(this.provider);
			this.mediator.setFunctionExecutor(executor);
		}
		
		if (this.frameWork != null) {
			this.frameWork.bind(this.mediator);
		}
		if (this.provider != null) {
			this.provider.bind(this.mediator);
		}
		if (this.executor != null) {
			this.executor.bind(this.mediator);
		}

		this.frameWork.structure();
	}

	@Override
	public IFramework getFrameWork() {
		return this.frameWork;
	}

}
