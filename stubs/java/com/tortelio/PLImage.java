// Stand-in for the panorama library's image: it holds a bitmap (copied when asked).
package com.tortelio;

import android.graphics.Bitmap;

public class PLImage {
	private final Bitmap bitmap;

	public PLImage(Bitmap bitmap, boolean copy) {
		this.bitmap = copy ? bitmap.copy(bitmap.getConfig(), false) : bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
