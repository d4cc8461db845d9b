/*
 * Drives one path end to end: a book is downloaded from the shelf and opened in the reader at a
 * page. The tap spot laid over that page is found by walking the view tree and clicked. The
 * started intent is checked to target the panorama screen and is then built into that activity.
 * The test waits until the activity's root holds an image and a close button, compares the image
 * with the first face decoded from the book's folder, and clicks close to finish the activity.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tordavan.activity.MainActivity;
import com.tordavan.download.DownloadTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import hk.com.edigest.Device;
import hk.com.edigest.Shelf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanoramaActivityTest {

	/** Page 006's Panorama, tapped in the reader: its six faces load, the front one shows with a close button. */
	@Test
	public void thePanoramaShowsItsFacesAndClosesOnItsButton() throws Exception {
		MainActivity shelf = Shelf.start();
		Shelf.download(shelf, "T100", "T100-1");
		EpsActivity reader = Shelf.read(shelf, "T100-1", "v006", 0).get();
		panoramaSpot(reader.getWindow().getDecorView()).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PanoramaActivity.class.getName(), intent.getComponent().getClassName());
		PanoramaActivity panorama = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();

		ViewGroup screen = (ViewGroup) ((ViewGroup) panorama.findViewById(android.R.id.content)).getChildAt(0);
		// Faces load asynchronously, so the test idles up to 10 seconds until the root has exactly
		// two children with an image first; the casts below rely on that order.
		assertTrue(Device.idleUntil(10000, () -> screen.getChildCount() == 2 && screen.getChildAt(0) instanceof ImageView));
		String book = DownloadTaskManager.getInstance(shelf).getRecord("T100-1").getString("filepath");
		Bitmap front = BitmapFactory.decodeFile(new File(book, "006/pano/panorama/builddata/build0/0.jpg").getPath());
		ImageView view = (ImageView) screen.getChildAt(0);
		assertTrue(view.isShown());
		// sameAs compares size, config and every pixel, so this holds only if the view shows the
		// front face exactly as decoded from the file.
		assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(front));
		ImageView close = (ImageView) screen.getChildAt(1);
		assertEquals(android.R.drawable.btn_dialog, shadowOf(close.getDrawable()).getCreatedFromResId());
		assertTrue(close.isShown());

		close.performClick();
		Device.idle(100);
		assertTrue(panorama.isFinishing());
	}

	/** The clear spot the Panorama effect lays over its page to be tapped. */
	private static View panoramaSpot(View view) {
		// Matches a visible, clickable frame with no children; the search is depth-first in child
		// order and returns the first match, so an earlier frame of that kind would be returned
		// instead.
		if (view instanceof FrameLayout && view.hasOnClickListeners() && ((FrameLayout) view).getChildCount() == 0
				&& view.isShown())
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = panoramaSpot(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
