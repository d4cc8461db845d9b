/*
 * Sets up a full-screen reader activity whose page view is built from shared singletons. onCreate
 * calls init, which installs an empty vertical layout and then calls showBook. showBook refreshes
 * the weblink data, routes image-load results to the image loading manager, and records any target
 * article and cell from the intent in IntentState. It then picks a horizontal or vertical page
 * list from the adapter's page orientation and adds a DisplayManager to the layout. Lifecycle
 * callbacks go to EffectManager, and finish marks the activity so that onDestroy also clears the
 * shared reader state.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import config.ReaderConfig;

import effect.CellManager;
import effect.EffectManager;

import eps.action.Tools;
import eps.adapter.ImageLoadingManager;
import eps.component.DisplayManager;

import imagemanager.ImageManager;

import java.lang.ref.WeakReference;

import modle.ArticlePageAdapter;
import modle.BookWeblink;
import modle.GaTrackerReader;

import util.ToolUtil;

public class EpsActivity extends Activity {

	protected ImageLoadingManager instance;
	/**
	 * Static, so it is shared across instances: false from the first showBook until a destroy that
	 * followed finish().
	 */
	protected static boolean isOnDestroy = true;

	protected ArticlePageAdapter articleAdapter;
	protected LinearLayout mainLayout;
	protected DisplayManager topView;
	/**
	 * Set only by finish(); tells onDestroy whether to tear down the shared reader state or keep
	 * it.
	 */
	protected boolean onRealDestroy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	protected void init() {
		// Window features must be requested before setContentView, so this step comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(mainLayout);
		showBook();
	}

	protected void showBook() {
		getBookWeblink();
		isOnDestroy = false;
		instance = ImageLoadingManager.getInstance();
		ImageManager.setCallback(new ImageManager.ImageManagerCallback() {
			@Override
			public void success(int position, WeakReference<ImageView> imageview) {
				if (imageview.get() != null)
					instance.handleForImageLoadingFinish(imageview.get(),
							"finish");

			}

			@Override
			public void error(int position, WeakReference<ImageView> imageview) {
				if (imageview.get() != null)
					instance.handleForImageLoadingFinish(imageview.get(),
							"error");
			}
		});

		Intent intent = getIntent();

		// Missing extras default to "" and -1, so pageChanged stays false unless both a non-empty
		// article ID and a non-negative cell index were sent.
		if (intent != null && intent.getExtras() != null) {
			IntentState.getInstance().reset();
			new GaTrackerReader(this.getApplicationContext());
			String articleID = intent.getExtras().getString("articleID", "");
			int cellIndex = intent.getExtras().getInt("cellIndex", -1);
			IntentState.getInstance().initProperty(articleID, cellIndex);
		} else {
			// With no extras, for example on a second showBook after the extras were cleared
			// below, the earlier article and cell are kept and the state is flagged as invoked.
			IntentState.getInstance().setInvokeIsTrue();
		}

		articleAdapter = ArticlePageAdapter.getInstance();
		CellManager.getInstance(getApplicationContext(), articleAdapter);
		CellManager.getInstance().setActivity(this);
		topView = new DisplayManager(this);

		ToolUtil.getInstance(getApplicationContext());

		Tools.configTouchArea(this);

		// page orientation: 1 vertical, 2 horizontal, 3 auto; direction: 1 down, 2 right
		switch (articleAdapter.getPageOrientation()) {
		// Forcing landscape from portrait returns before any list is built or topView is added, so
		// the layout stays empty until showBook runs again in the new orientation. The else branch
		// still requests landscape to lock it.
		case 2:
			ArticlePageAdapter.setDirection(2);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// current orientation differs from the requested one
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				return;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			break;
		case 1:
			ArticlePageAdapter.setDirection(1);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// current orientation differs from the requested one
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				return;
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		// Auto mode takes the direction from isScreenChange. Any other orientation value leaves
		// the static direction as it was.
		case 3:
			if (ToolUtil.getInstance().isScreenChange(this)) {
				ArticlePageAdapter.setDirection(2);
			} else {
				ArticlePageAdapter.setDirection(1);
			}
			break;
		}

		// Cleared only once the orientation is in effect, so a relaunch for the orientation still
		// opens the target page; a later showBook on this intent takes the else branch.
		if (intent != null)
			intent.replaceExtras((Bundle) null);

		if (ArticlePageAdapter.getDirection() == 2) {
			articleAdapter.initHList(); // h
			// Only auto mode rewrites the stored page index through getHPageIndex; fixed
			// orientations use it unchanged.
			if (ArticlePageAdapter.getInstance().getPageOrientation() == 3) {
				int pageIndex = articleAdapter.getPageIndex();
				pageIndex = articleAdapter.getHPageIndex(pageIndex);
				articleAdapter.setPageIndex(pageIndex);
			}
			topView.init_h(ArticlePageAdapter.getInstance().getHMaxTopOffest());
		} else { // v
			articleAdapter.initVList(); // v
			if (ArticlePageAdapter.getInstance().getPageOrientation() == 3) {
				int pageIndex = articleAdapter.getPageIndex();
				pageIndex = articleAdapter.getVPageIndex(pageIndex);
				articleAdapter.setPageIndex(pageIndex);
			}
			topView.init_v(ArticlePageAdapter.getInstance().getVMaxTopOffest());
		}
		mainLayout.addView(topView);
	}

	protected void getBookWeblink() {
		BookWeblink.cleanInstance();
		BookWeblink.getInstance();
	}

	@Override
	protected void onResume() {
		EffectManager.activityResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		EffectManager.activityPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// CellManager and the image loader are cleared on every destroy, but the other singletons
		// only when finish() ran first. A destroy without finish keeps the adapter, config and
		// weblink for the next instance and only stops pending image loads.
		EffectManager.activityDestroy();
		CellManager.cleanInstance();
		ImageLoadingManager.cleanInstance();
		if (onRealDestroy) {
			ReaderConfig.cleanInstance();
			ArticlePageAdapter.cleanInstance();
			BookWeblink.cleanInstance();
			isOnDestroy = true;
		} else {
			ImageManager.stopAll();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Set before super.finish, so onDestroy, which runs later, sees it.
		onRealDestroy = true;
		ImageManager.stopAll();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// When a full-screen video is closed, back is consumed and the activity stays open.
		if (EffectManager.closeCurrentFullScreenVideo())
			return;
		super.onBackPressed();
	}

	public static boolean isOnDestroy() {
		return isOnDestroy;
	}

}
