/*
 * On construction, checks whether Google Play services are available. When they are, it starts GCM
 * registration, and in every case it creates an interstitial ad with the configured unit id.
 * showAd builds and loads a fresh request on each call.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.content.Context;

import com.tordavan.BookApplication;
import com.tordavan.util.ResConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleServices {
	private InterstitialAd interstitial;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private Context appcContext;
    private Activity activity;
    
	public GoogleServices(Activity activity){

		appcContext = activity.getApplicationContext();
    	this.activity = activity;
    	if(checkPlayServices()){
    		new GCM(this.activity);
    	}
    	interstitial = new InterstitialAd(this.activity);
		interstitial.setAdUnitId(ResConfig.api.ADS_UnitId);
	}
	
	/**
	 * Returns true only for SUCCESS. A user-recoverable error shows the error dialog at most once
	 * per process, through a static flag. Request code 9000 is what the activity receives when the
	 * dialog is resolved.
	 */
	private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(appcContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            	if(!BookApplication.ShowGoogleServiceErrorDialog){
            		  GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            		  BookApplication.ShowGoogleServiceErrorDialog = true;
            	}
            } else {
                ResConfig.Log("GooglePlayServices this device is not supported.");
            }
            return false;
        }
        return true;
    }
	
	public void showAd() {
		ResConfig.Log("showAd");
    	AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		// loadAd is asynchronous. If no ad is loaded yet, the listener shows the ad once
		// onAdLoaded fires. The listener stays attached, so later loads also trigger show().
		if(interstitial.isLoaded()){
			interstitial.show();
		} else {
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					interstitial.show();
				}
			});
		}
    }
}
