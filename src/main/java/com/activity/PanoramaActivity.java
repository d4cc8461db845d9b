/*
 * Shows a six-face cubic panorama full screen, built from JPEG files named 0 to 5 under the folder
 * passed in the "imgForder" extra. onContentViewCreated keeps the panorama view, inflates a holder
 * layout and starts a background thread. That thread scales each face to a square of at most 1024
 * pixels and hands the cube to the view with a blend transition. The thread then messages the
 * handler, which swaps the holder's first child for the panorama view and adds a close button.
 */
package com.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tortelio.PLCubicPanorama;
import com.tortelio.PLImage;
import com.tortelio.PLView;
import com.tortelio.enumerations.PLCubeFaceOrientation;
import com.tortelio.transitions.PLTransitionBlend;

import effect.EffectManager;

import java.io.File;

public class PanoramaActivity extends PLView {

	private String imgForder = "";
	private int wh = 0;
	private ViewGroup mainView;
	private View panoramaView;

	/**
	 * Index i of this array is the face loaded from file i; for example, 4.jpg goes to the up
	 * face.
	 */
	private PLCubeFaceOrientation[] face = new PLCubeFaceOrientation[] { PLCubeFaceOrientation.PLCubeFaceOrientationFront,
			PLCubeFaceOrientation.PLCubeFaceOrientationRight, PLCubeFaceOrientation.PLCubeFaceOrientationBack,
			PLCubeFaceOrientation.PLCubeFaceOrientationLeft, PLCubeFaceOrientation.PLCubeFaceOrientationUp,
			PLCubeFaceOrientation.PLCubeFaceOrientationDown, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View onContentViewCreated(View panorama) {
		panoramaView = panorama;
		mainView = (ViewGroup) getLayoutInflater().inflate(R.layout.panorama, null);
		new LoadPanorama().start();
		return super.onContentViewCreated(mainView);
	}

	private void loadPanorama() {

		imgForder = getIntent().getExtras().getString("imgForder", "");
		int width = EffectManager.getDeviceWidth();
		int height = EffectManager.getDeviceHeight();
		// The square side is the larger screen side, capped at 1024, and a zero size aborts. For
		// example, 1920x1080 gives 1024 and 800x480 gives 800.
		if (width > height)
			wh = width;
		else
			wh = height;
		if (wh == 0)
			return;
		if (wh > 1024)
			wh = 1024;
		try {
			setLocked(true);
			PLCubicPanorama panorama = new PLCubicPanorama();
			Bitmap thumb;
			for (int i = 0; i < 6; i++) {
				String path = imgForder + i + ".jpg";
				// A missing face file makes the method return at once without starting a
				// transition.
				if (new File(path).exists()) {
					thumb = EffectManager.thumb(path, wh, wh, 0.9f);

					panorama.setImage(new PLImage(thumb, false), face[i]);
				} else
					return;

			}
			panorama.getCamera().lookAt(0.0f, 0.0f);
			reset();
			startTransition(new PLTransitionBlend(1.0f), panorama);
			setLocked(false);

		} catch (Exception e) {
			Log.e("PanoramaActivity", "Panorama loading failed", e);
			setLocked(false);
		}
	}

	private class LoadPanorama extends Thread {
		public LoadPanorama() {
		}

		@Override
		public void run() {
			super.run();
			loadPanorama();
			// Sent whether or not loading succeeded, so the view swap always happens.
			mHandler.sendEmptyMessage(1);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Removes the inflated layout's first child, then adds the panorama view and a 20dp
			// close button that finishes the activity.
			mainView.removeViewAt(0);
			mainView.addView(panoramaView);
			int s = EffectManager.dip2px(getApplicationContext(), 20);
			ImageView iv = EffectManager.createImageView(getApplicationContext(), s, s, -2, -2);
			iv.setImageResource(android.R.drawable.btn_dialog);
			mainView.addView(iv);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clear();

	}
}
