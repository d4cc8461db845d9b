// Stand-in for the panorama library's blend transition: it holds its duration in seconds.
package com.tortelio.transitions;

public class PLTransitionBlend {
	private final float duration;

	public PLTransitionBlend(float duration) {
		this.duration = duration;
	}
}
