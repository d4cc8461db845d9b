// Stand-in for the panorama library's cube panorama: six faces; the front face is shown flat.
package com.tortelio;

import android.graphics.Bitmap;

import com.tortelio.enumerations.PLCubeFaceOrientation;

public class PLCubicPanorama extends PLPanorama {
	private final PLImage[] faces = new PLImage[6];

	public void setImage(PLImage image, PLCubeFaceOrientation face) {
		faces[face.ordinal()] = image;
	}

	@Override
	Bitmap getPreviewImage() {
		PLImage front = faces[PLCubeFaceOrientation.PLCubeFaceOrientationFront.ordinal()];
		return front == null ? null : front.getBitmap();
	}
}
