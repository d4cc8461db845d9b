/*
 * Keeps one process-wide Google Analytics instance and tracker in static fields. The first
 * constructor call creates them, and later constructions return at once. The static helpers do
 * nothing until that first construction. The screen name lives in the tracker's "&cd" field, and a
 * previous name is remembered so gotoPreScreenName can restore it. A preference listener copies
 * later changes of "trackingPreference" into the app opt-out.
 */
package com.tordavan.handle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tordavan.util.ResConfig;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class GaTracker {

	private static String PreScreenName = "";
	private static final String GA_PROPERTY_ID = ResConfig.api.GaTrackingId;
	private static final int GA_DISPATCH_PERIOD = 30;
	private static final boolean GA_IS_DRY_RUN = false;
	private static final Logger.LogLevel GA_LOG_VERBOSITY = Logger.LogLevel.VERBOSE;
	private static final String TRACKING_PREF_KEY = "trackingPreference";
	private static GoogleAnalytics mGa;
	private static Tracker mTracker;
	/**
	 * The listener is held in a static field because SharedPreferences keeps registered listeners
	 * only weakly. A listener referenced from a local variable alone could be collected.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;

	public GaTracker(Context context) {
		
		if(mGa != null)
			return;
		
		mGa = GoogleAnalytics.getInstance(context);
		mTracker = mGa.getTracker(GA_PROPERTY_ID);

		// Set dispatch period.
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);

		// Set dryRun flag.
		mGa.setDryRun(GA_IS_DRY_RUN);

		// Set Logger verbosity.
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

		// Set traffic opt-out read from app's preference.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Only changes made after registration are applied. The currently stored opt-out value is
		// not read here.
		mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
					String key) {
				if (key.equals(TRACKING_PREF_KEY)) {
					GoogleAnalytics.getInstance(context).setAppOptOut(
							sharedPreferences.getBoolean(key, false));
				}
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(mPrefListener);
	}

	public static Tracker getGaTracker() {
		return mTracker;
	}
	
	public static GoogleAnalytics getGaInstance() {
		return mGa;
	}

	/**
	 * On the first call, PreScreenName is "" and takes the new name itself. On later calls it
	 * takes the "&cd" value in place before the update. For example, "A" gives Pre=A and cd=A,
	 * then "B" gives Pre=A and cd=B, then "C" gives Pre=B and cd=C.
	 */
	public static void setScreenName(String name) {
		
		if (mTracker == null)
			return;

		if(PreScreenName.contentEquals(""))
			PreScreenName = name;
		else{
			PreScreenName=mTracker.get("&cd");
			if(PreScreenName==null)
				PreScreenName="";
		}
		
		mTracker.set("&cd", name);
	}

	/**
	 * Sends an app-view hit for whatever "&cd" currently holds.
	 */
	public static void sendScreenName() {
		if (mTracker != null)
			mTracker.send(MapBuilder.createAppView().build());
	}
	
	/**
	 * Restores the remembered name without sending a hit. It does nothing if no name has been
	 * recorded.
	 */
	public static void gotoPreScreenName(){
		if(PreScreenName.contentEquals(""))
			return;
		
		if (mTracker != null)
			mTracker.set("&cd", PreScreenName);
	}

	public static void sendEvent(String category, String action, String label) {
		if (mTracker != null)
			mTracker.send(MapBuilder.createEvent(category, action, label, null).build());
	}
	
}
