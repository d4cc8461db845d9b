// Stand-in for the panorama library's view activity (a renderer, not rebuilt): the panorama is
// shown flat, as its preview image (the front face, or the spherical image) in a plain ImageView.
package com.tortelio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tortelio.transitions.PLTransitionBlend;

public class PLView extends Activity {
	private ImageView panoramaView;
	private PLPanorama panorama;
	private boolean locked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		panoramaView = new ImageView(this);
		panoramaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(onContentViewCreated(panoramaView));
	}

	protected View onContentViewCreated(View contentView) {
		return contentView;
	}

	public void setPanorama(PLPanorama panorama) {
		this.panorama = panorama;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showPanorama();
			}
		});
	}

	/** May be called from any thread: the view is updated on the main thread. */
	public void startTransition(PLTransitionBlend transition, PLPanorama panorama) {
		setPanorama(panorama);
	}

	public void reset() {
		if (panorama != null)
			panorama.getCamera().lookAt(0f, 0f);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void clear() {
		panorama = null;
		showPanorama();
	}

	private void showPanorama() {
		if (panoramaView != null)
			panoramaView.setImageBitmap(panorama == null ? null : panorama.getPreviewImage());
	}
}
