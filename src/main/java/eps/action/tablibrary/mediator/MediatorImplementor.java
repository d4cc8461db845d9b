/*
 * Stores the four collaborators a mediator works with and returns them with the concrete types a
 * subclass picks through its type parameters, so subclass code can use mConfig or mFramework
 * without casting. Each setter takes the broad interface type and casts it to the type parameter.
 * Because of erasure that cast is unchecked, so an object of the wrong type is stored without
 * error and only fails where a subclass uses the field as its concrete type. All four fields stay
 * null until their setters run.
 */
package eps.action.tablibrary.mediator;

import eps.action.tablibrary.configuration.IConfiguration;
import eps.action.tablibrary.dataprovider.IDataProvider;
import eps.action.tablibrary.framework.IFramework;
import eps.action.tablibrary.functionexecutor.IFunctionExecutor;

/**
 * 中介者模式抽象类
 * @param <G> 模块配置信息
 * @param <T> 容器
 * @param <M> 数据提供者
 * @param <N> 控制中心
 */
public abstract class MediatorImplementor<G extends IConfiguration, T extends IFramework, M extends IDataProvider, N extends IFunctionExecutor> implements IMediator {

    protected G mConfig;
    protected T mFramework;
    protected M mProvider;
    protected N mExecutor;

    /**
     * 注册模块配置信息
     * @param pConfig
     */
    @Override
    public void setConfiguration(IConfiguration pConfig) {
        mConfig=(G)pConfig;
    }

    /**
     * 注册容器
     * @param pFramework
     */
    @Override
    public void setFramework(IFramework pFramework) {
        mFramework = (T)pFramework;
    }

    /**
     * 注册数据提供者
     * @param pProvider
     */
    @Override
    public void setDataProvider(IDataProvider pProvider) {
        mProvider=(M)pProvider;
    }

    /**
     * 注册控制中心
     * @param pExecutor
     */
    @Override
    public void setFunctionExecutor(IFunctionExecutor pExecutor) {
        mExecutor = (N)pExecutor;
    }

    @Override
    public G getConfiguration() {
        return mConfig;
    }

    @Override
    public T getFramework() {
        return mFramework;
    }

    @Override
    public M getDataProvider() {
        return mProvider;
    }

    @Override
    public N getFunctionExecutor() {
        return mExecutor;
    }
}
