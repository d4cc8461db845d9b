/*
 * Implements IFramework with empty bind and structure methods, so binding a mediator and
 * structuring have no effect.
 */
package eps.action.tablibrary.framework;

import eps.action.tablibrary.mediator.IMediator;

public class StateFramework implements IFramework
{

	@Override
	public void bind(IMediator mediator)
	{
		
	}

	@Override
	public void structure()
	{
		
	}

}
