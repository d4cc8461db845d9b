/*
 * Contract with a single loading step for implementers to define.
 */
package eps.action.director;

public interface IDirector {

	public void loading ( );

}
