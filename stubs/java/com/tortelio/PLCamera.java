// Stand-in for the panorama library's camera: it keeps the direction it looks at.
package com.tortelio;

public class PLCamera {
	private float pitch;
	private float yaw;

	public void lookAt(float pitch, float yaw) {
		this.pitch = pitch;
		this.yaw = yaw;
	}
}
