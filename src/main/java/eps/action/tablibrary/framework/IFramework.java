/*
 * Two-step setup for panels: bind a mediator, then build the views.
 */
package eps.action.tablibrary.framework;

import eps.action.tablibrary.mediator.IMediator;

public interface IFramework {

    public void bind(IMediator ce);

    public void structure();
}
