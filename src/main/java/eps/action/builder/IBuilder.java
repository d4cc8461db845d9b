/*
 * Contract for assembling a component: supply a configuration, call build, then read the resulting
 * framework.
 */
package eps.action.builder;

import eps.action.tablibrary.configuration.IConfiguration;
import eps.action.tablibrary.framework.IFramework;

public interface IBuilder {

	public void setConfiguration ( IConfiguration configuration );
	
	public void build ();
	
	public IFramework getFrameWork ( );
	
}
