/*
 * Weekly-issue home screen: it records the display size in BookApplication, requires the network
 * check in onInit, then builds a Banner and a weekly BookList that share one banner area. It
 * receives HttpTask results through callback, where code 102 reloads the list with its cache
 * cleared. Back must be pressed twice within two seconds to leave.
 */
package com.tordavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tordavan.BookApplication;
import com.tordavan.handle.ActivityCallBackListener;
import com.tordavan.handle.Banner;
import com.tordavan.handle.BookList;
import com.tordavan.handle.HttpTask;
import com.tordavan.handle.ViewVisibility;
import com.tordavan.util.ResConfig;

import hk.com.edigest.R;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity implements ActivityCallBackListener {
	private BookList booklist;

	private long mExitTime = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The screen size is stored before onInit, so it is set even when the network check fails.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		BookApplication.screenWidth = dm.widthPixels;
		BookApplication.screenHeight = dm.heightPixels;

		checkNetwork = true;
		gaScreenName = "Weekly Issue";

		if (!onInit()) return;

		LinearLayout bannerArea = new LinearLayout(getApplicationContext());

		banner = new Banner(this, ResConfig.bannerType.Weekly, bannerArea);

		booklist = new BookList(this, ResConfig.pageType.Weekly, bannerArea);

		banner.setBookList(booklist);

		if (BookApplication.RefreshUserToken) {
			new HttpTask(MainActivity.this, new WeakReference<ActivityCallBackListener>(MainActivity.this)).getToken();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ResConfig.other.ReaderActivityRequestCode) {
			ViewVisibility.hidePageLoading(this);

			if (data != null) {
				booklist.handerReaderClick(data.getExtras());
			}
		}
		// Only a successful refresh result (RESULT_OK) fetches a new token, shows the loading view
		// and reloads the list. The token task reports back through callback.
		if ((resultCode == Activity.RESULT_OK) &&
				(requestCode == ResConfig.other.Refresh_Page_RequestCode)) {
			// refresh token when user successful login
			new HttpTask(MainActivity.this, new WeakReference<ActivityCallBackListener>(MainActivity.this)).getToken();

			ViewVisibility.showPageLoading(this);
			booklist.onRefresh();
			booklist.closePopWin();
		}
	}


	@Override
	public void onBackPressed() {
		// The first press, or any press more than 2000 ms after the last one, only shows the toast
		// and records the time. Presses at 0 and 1500 ms exit; presses at 0 and 2500 ms just show
		// the toast again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, ResConfig.get(this, "exit_confirm"), Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			// Leaving the app detaches the download listeners, so they no longer hold this
			// screen's views or show its toasts. Switching screens keeps them: they tell the
			// Library when a download finishes.
			if (booklist != null) booklist.getBookDownload().DownloadCallbackRelease();
			finish();
		}
	}


	@Override
	public void callback(int callbackResultCode) {
		// Code 102 reloads the list with its cache cleared and hides the loading view; other codes
		// are ignored.
		if (callbackResultCode == 102){
			booklist.refreshPageAndCleanCache();
			ViewVisibility.hidePageLoading(this);
		}
	}

}
