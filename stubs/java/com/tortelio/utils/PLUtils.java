// Stand-in for the panorama library's helpers: a bitmap decoded from a resource.
package com.tortelio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PLUtils {
	public static Bitmap getBitmap(Context context, int resourceId) {
		return BitmapFactory.decodeResource(context.getResources(), resourceId);
	}
}
