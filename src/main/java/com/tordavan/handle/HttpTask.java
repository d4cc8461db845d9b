/*
 * A single-use AsyncTask that posts the common API parameters plus device details to either the
 * session or the token endpoint. It stores the response's "data" under the Session or Token
 * preference and then notifies a weakly held listener with the request's code. Because an
 * AsyncTask can be executed only once, each instance should call only one of getSession or
 * getToken. getToken sends the session saved by an earlier getSession.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.tordavan.BookApplication;
import com.tordavan.util.Http;
import com.tordavan.util.ResConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Integer, String>{

	
	private HashMap<String,String> map;
	private WeakReference<ActivityCallBackListener> callback;
	private SharedPreferences preferences;
	private int type;
	
	public HttpTask(Activity activity, WeakReference<ActivityCallBackListener> callback){
		
		this.callback = callback;
		preferences = activity.getSharedPreferences(ResConfig.other.Pref_name, Context.MODE_PRIVATE);
		map = ResConfig.getApiParams();
		// These entries copy values from the "os_version" and "device_model" keys already in the
		// parameter map.
		map.put("systemVersion", map.get("os_version"));
		map.put("screenPixel", BookApplication.screenWidth + "X" + BookApplication.screenHeight);
		map.put("deviceType", map.get("device_model"));
	}
	
	public void getSession(){
		type = Code.Session;
		execute(ResConfig.api.GetSession);
	}
	
	public void getToken(){
		type = Code.Token;
		// The session is null when none has been saved, and that null is then put into the map.
		String session =  preferences.getString(ResConfig.other.Session, null);
		map.put("deviceSession", session);
		execute(ResConfig.api.GetToken);
	}
	
	@Override
	protected String doInBackground(String... params) {
		  return Http.getInstance().postUrlContent(params[0], map);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if(result == null)
			return;
		
		// parseData stays null when status is false or missing, when "data" is absent, null, "" or
		// "none", or when the JSON is malformed. That null is still written below; putString with
		// null removes the key. For example, {"status":true,"data":"none"} clears the stored
		// value.
		String parseData = null;
		try {
			JSONObject obj = new JSONObject(result);
			if(obj.has("status")){
				boolean status = obj.getBoolean("status");
				if(status){
					if(obj.has("data") && !obj.isNull("data") 
							&& !obj.getString("data").contentEquals("")
							&& !obj.getString("data").contentEquals("none"))
						parseData = obj.getString("data");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(type==Code.Token){
			preferences.edit().putString(ResConfig.other.Token, parseData).commit();
			// The refresh flag is cleared whenever any response arrives for a token request, even
			// when no token was parsed.
			BookApplication.RefreshUserToken = false;
		}
		if(type==Code.Session){
			preferences.edit().putString(ResConfig.other.Session, parseData).commit();
		}
		
		// The listener is held weakly, so if it has been collected the callback is skipped.
		if(callback!=null && callback.get()!=null){
			callback.get().callback(type);
		}
	}
	
	/**
	 * These codes are passed to the callback so the listener can tell which request finished.
	 */
	private class Code {
		public static final int Session = 101; 
		public static final int Token = 102;
	}
}
