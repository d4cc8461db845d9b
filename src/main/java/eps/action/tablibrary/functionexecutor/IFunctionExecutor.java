/*
 * Two-step setup: bind attaches a mediator, then structure prepares the executor's dependencies.
 */
package eps.action.tablibrary.functionexecutor;

import eps.action.tablibrary.mediator.IMediator;

public interface IFunctionExecutor {
    public void bind(final IMediator iMediator);

    public void structure();
}
