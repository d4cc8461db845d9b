/*
 * Obtains a GCM registration ID on a background thread, reports it to the backend, and stores it
 * in shared preferences together with the app's version code. The constructor does nothing once
 * BookApplication.SendRegistrationId is true. Otherwise it reads any stored ID and then starts a
 * background registration. The task registers with the sender ID, posts the ID to the backend, and
 * only then persists it. A successful backend reply sets the shared flag, so later constructions
 * skip the work. Any exception in the task is caught and turned into a message that onPostExecute
 * does not use.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.tordavan.BookApplication;
import com.tordavan.util.Http;
import com.tordavan.util.ResConfig;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GCM {
	
	private Context context;
	private final String PROPERTY_REG_ID = "registration_id";
    private final String PROPERTY_APP_VERSION = "appVersion";
	private String SENDER_ID = ResConfig.api.GCM_ProjectID;
	private GoogleCloudMessaging gcm;
    private String regid;
    
    
    public GCM(Activity activity){
    	
    	context = activity.getApplicationContext();
    	// This static flag is set by sendRegistrationIdToBackend. Once the backend has accepted an
    	// ID in this process, no client is created and no registration is started.
    	if(!BookApplication.SendRegistrationId) {
    		gcm = GoogleCloudMessaging.getInstance(context);
            // The value read here is replaced by registerInBackground's result when gcm.register
            // returns.
            regid = getRegistrationId(context);
            
            registerInBackground();
    	}
    }
    
    /**
     * Returns "" when no ID is stored or when the ID was saved under a different versionCode. For
     * example, an ID stored under version 5 and read under version 6 gives "". The
     * Integer.MIN_VALUE default makes an ID saved without a version count as stale.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // A regID stored by another app version is not used, since it is
        // not guaranteed to work with the current app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        
        return registrationId;
    }
    
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    // An empty ID skips both reporting and persisting, and the task returns "".
                    if(regid.isEmpty()) {
                    	return "";
                    }
                    // This network call runs on the AsyncTask worker thread. The ID is stored
                    // afterwards even when the backend answers with status false, because that
                    // method only logs the failure.
                    sendRegistrationIdToBackend();

                    // Persist the regID.
                    storeRegistrationId(context, regid);
                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
    
    /**
     * The ID and the current versionCode are written together so that getRegistrationId can detect
     * an app upgrade. commit() is synchronous, which is acceptable here because the caller runs on
     * the worker thread.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        ResConfig.Log("Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
    /**
     * Reads versionCode for the app's own package. If the lookup throws NameNotFoundException, it
     * is rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    private SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences(ResConfig.other.Pref_name, Context.MODE_PRIVATE);
    }
    
    /**
     * Sends the common API parameters plus regID. A null response is ignored, and malformed JSON
     * is only printed. Only a boolean "status" of true sets the shared flag, and the optional
     * "info" text is logged on failure.
     */
    private void sendRegistrationIdToBackend() {
    	
    	Http http = Http.getInstance();
    	HashMap<String, String> map = ResConfig.getApiParams();
    	map.put("regID", regid);
    	String result = http.postUrlContent(ResConfig.api.AddGCMRegistrationID, map);
    	if(result != null) {
    		try {
				JSONObject obj = new JSONObject(result);
				Boolean status = obj.getBoolean("status");
				if(status){
					BookApplication.SendRegistrationId = true;
					ResConfig.Log("sendRegistrationId Success");
				} else {
					ResConfig.Log("sendRegistrationId Error:" + obj.optString("info"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
}
