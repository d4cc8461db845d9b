// Stand-in for the panorama library's spherical panorama: one image, shown flat.
package com.tortelio;

import android.graphics.Bitmap;

public class PLSpherical2Panorama extends PLPanorama {
	private PLImage image;

	public void setImage(PLImage image) {
		this.image = image;
	}

	@Override
	Bitmap getPreviewImage() {
		return image == null ? null : image.getBitmap();
	}
}
