// Stand-in for the panorama library's panorama base type: a camera and the image shown flat.
package com.tortelio;

import android.graphics.Bitmap;

public abstract class PLPanorama {
	private final PLCamera camera = new PLCamera();

	public PLCamera getCamera() {
		return camera;
	}

	abstract Bitmap getPreviewImage();
}
