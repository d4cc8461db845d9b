/*
 * Common base for the app's screens: a subclass sets checkNetwork and gaScreenName, calls onInit
 * from onCreate and stops its setup when onInit returns false. onInit records the current screen
 * in BookApplication, stops image loading, replaces the shared HTTP client, creates the banner
 * button and an optional network watcher, then starts a background thread and sends the screen
 * name to GaTracker. The lifecycle methods pause and resume the banner timer and the network
 * callback, and Back goes to MainActivity.
 */
package com.tordavan.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tordavan.BookApplication;
import com.tordavan.handle.BackgroudThread;
import com.tordavan.handle.Banner;
import com.tordavan.handle.BannerButton;
import com.tordavan.handle.GaTracker;
import com.tordavan.handle.GoogleServices;
import com.tordavan.handle.NetworkConnectHandle;
import com.tordavan.util.Http;

import imagemanager.ImageManager;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity
{
	private GoogleServices googleServices;
	private NetworkConnectHandle networkConnectHandle;
	protected String gaScreenName = "";
	protected Banner  banner;
	protected BannerButton  bannerButton;
	protected boolean checkNetwork = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected boolean onInit(){
		googleServices = new GoogleServices(this);
		// An empty recorded name means no screen has run onInit yet, so the ad is shown only on
		// the first screen.
		if (BookApplication.getCurrentActivityName().contentEquals("")){
			googleServices.showAd();
		}
		BookApplication.setCurrentActivityName(getLocalClassName());
		ImageManager.stopAll();
		// Shutting down the HTTP client is network-related work, so it runs off the main thread.
		// The client is taken here, so the requests of this screen use a new one.
		final Http previousHttp = Http.takeInstance();
		new AsyncTask<Void, Integer, Void>() {
			protected Void doInBackground(Void... params) {
				previousHttp.shutdownHttpClient();
				return null;
			}
		}.execute();

		bannerButton = new BannerButton(this);
		
		if(checkNetwork) {
			networkConnectHandle = new NetworkConnectHandle(this);

			// With no connection, onInit returns before the background thread and tracking start.
			// networkConnectHandle stays set, so onResume still registers its callback.
			if(!networkConnectHandle.checkNetworkConnect()) return false;
		}
		
		new BackgroudThread(new WeakReference<Activity>(this)).start();

		new GaTracker(getApplicationContext());
		GaTracker.setScreenName(gaScreenName);
		GaTracker.sendScreenName();
		return true;
	}


	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the screen recorded last shows the ad again; coming back from another
		// screen only records this one. googleServices is set only in onInit.
		if (BookApplication.checkIsSameCurrentActivity(getLocalClassName())){
			googleServices.showAd();
		}else{
			BookApplication.setCurrentActivityName(getLocalClassName());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		GaTracker.setScreenName(gaScreenName);
		if( banner != null ) banner.restartTimer();
		
		if(networkConnectHandle != null) networkConnectHandle.setNetworkCallbackListener();
		
	}

	@Override
	protected void onPause() {
		super.onPause();		
		if( banner != null ) banner.stopTimer();
		
		if(networkConnectHandle != null) networkConnectHandle.releaseNetworkCallbackListener();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if( banner != null ) banner.destroy();
		
	}

	@Override
	public void onBackPressed() {
		bannerButton.gotoActivity(MainActivity.class);
	}


}
