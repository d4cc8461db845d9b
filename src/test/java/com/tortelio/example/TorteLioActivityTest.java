/*
 * Starts TorteLioActivity, idles 100 ms, decodes R.raw.spherical_pano and checks that a view in
 * the window shows that image. The check searches the view tree depth first.
 */
package com.tortelio.example;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hk.com.edigest.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TorteLioActivityTest {

	@Test
	public void theExampleShowsItsSphericalPanorama() {
		TorteLioActivity activity = Robolectric.buildActivity(TorteLioActivity.class).setup().get();
		Device.idle(100);
		// decodeResource returns null for data it cannot decode, which the next assertion catches.
		Bitmap pano = BitmapFactory.decodeResource(activity.getResources(), R.raw.spherical_pano);
		assertNotNull(pano);
		assertTrue("no view shows R.raw.spherical_pano", shows(activity.getWindow().getDecorView(), pano));
	}

	private static boolean shows(View view, Bitmap image) {
		// Only a shown ImageView with a BitmapDrawable counts, and sameAs requires equal
		// dimensions, config and pixels.
		if (view instanceof ImageView && view.isShown()
				&& ((ImageView) view).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().sameAs(image))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), image))
					return true;
		return false;
	}
}
