/*
 * Abstract base leaving both IFunctionExecutor methods to subclasses.
 */
package eps.action.tablibrary.functionexecutor;

public abstract class IFunctionExecutorImplementor implements IFunctionExecutor {
}
