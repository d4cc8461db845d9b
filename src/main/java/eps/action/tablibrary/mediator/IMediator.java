/*
 * Contract that ties four parts together: a configuration, a framework view, a data provider and a
 * function executor. Each part can be read and replaced through the getters and setters, and
 * structure() coordinates building them once they are set.
 */
package eps.action.tablibrary.mediator;

import eps.action.tablibrary.configuration.IConfiguration;
import eps.action.tablibrary.dataprovider.IDataProvider;
import eps.action.tablibrary.framework.IFramework;
import eps.action.tablibrary.functionexecutor.IFunctionExecutor;

/**
 * IMediator接口：定义配置类与实现类间协调工作。
 * 
 * */
public interface IMediator {

	abstract IConfiguration getConfiguration();

	abstract IFramework getFramework();

	abstract IDataProvider getDataProvider();

	abstract IFunctionExecutor getFunctionExecutor();

	abstract void setConfiguration(IConfiguration mConfig);

	abstract void setFramework(IFramework mFramework);

	abstract void setDataProvider(IDataProvider mProvider);

	abstract void setFunctionExecutor(IFunctionExecutor mExecutor);

	/**
	 * 协调各个组件的构建工作
	 * */
	abstract void structure();
}
