/*
 * Builds a launch menu from LaunchFactory parts and narrows getFrameWork to LaunchFramework, so
 * callers need no cast.
 */
package eps.action.builder;

import eps.action.factory.LaunchFactory;
import eps.action.tablibrary.framework.LaunchFramework;

public class LaunchBuilder extends CommonBuilder {

	public LaunchBuilder() {
		super(new LaunchFactory());
	}

	@Override
	public LaunchFramework getFrameWork() {
		return (LaunchFramework) super.getFrameWork();
	}

}
