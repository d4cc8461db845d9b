/*
 * Holds process-wide state: the Application instance, the screen size, the download and
 * subscription-price maps, several app-wide flags and the name of the screen last recorded as
 * current. onCreate stores the instance, initialises the default API parameters and registers one
 * shared receiver for connectivity changes. Screens read and write the static fields directly.
 * getSubscriptionPrice posts a request and fills SubscriptionPrice from the JSON it gets back.
 */
package com.tordavan;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tordavan.download.broadcasereceiver.NetworkBroadcastReceiver;
import com.tordavan.util.ApiDefaultParams;
import com.tordavan.util.Http;
import com.tordavan.util.ResConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BookApplication extends Application
{
	public static BookApplication instance;
	
	public static int screenHeight;   // 屏幕高度（像素）
	public static int screenWidth;    // 屏幕宽度（像素）
	public static HashMap<String, ArrayList<String>> downloadingList = new HashMap<String, ArrayList<String>>();
	public static boolean ShowGoogleServiceErrorDialog = false;

	public static boolean SendRegistrationId = false;
	public static boolean GetApiFaq = false;
	public static boolean RefreshUserToken = false;
	public static HashMap<String, String> SubscriptionPrice = new HashMap<String, String>();
	public static boolean Special_cleanCache = true;
	public static boolean Weekly_cleanCache = true;

	private static String CurrentActivityName = "";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// An instance that is already stored is kept, so getAppContext keeps returning the first
		// one.
		if (instance == null)
			instance = this;

		ApiDefaultParams.init(getAppContext());
		// The screens' network watch (NetworkConnectHandle) listens through this receiver.
		registerReceiver(NetworkBroadcastReceiver.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	public static Context getAppContext() {
		if (instance == null) {
			// When nothing is stored yet, a new instance is created here and its application
			// context is returned.
			instance = new BookApplication();
		}
		return instance.getApplicationContext();
	}
	
	public static String getCurrentActivityName() {
		return CurrentActivityName;
	}

	public static void setCurrentActivityName(String className) {
		CurrentActivityName = className;
	}

	/**
	 * Compares exact string content, so a screen matches only the name it recorded itself; the
	 * initial value is "".
	 */
	public static boolean checkIsSameCurrentActivity(String className){
		if (CurrentActivityName.contentEquals(className)) return true;
		else return false;
	}

	/**
	 * Posts the default API parameters to the subscription-price endpoint. When the reply's status
	 * is true, it stores five prices under their action keys (one issue, one, three, six and
	 * twelve months), storing a missing price as "", and returns true. A null reply, a false
	 * status, a missing data object or unparsable JSON returns false. In those cases the map is
	 * not changed, because every put comes after all lookups succeed.
	 */
	public static boolean getSubscriptionPrice() {
		Http http = Http.getInstance();
		HashMap<String, String> urlParams = ResConfig.getApiParams();
		String json = http.postUrlContent(ResConfig.api.GetSubscriptionPrice, urlParams);
		if (json != null) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				Boolean status = jsonObj.getBoolean("status");
				if (status){
					String price1issue = jsonObj.getJSONObject("data").optString(ResConfig.other.Subscribe_Action_1issue, "");
					String price1month = jsonObj.getJSONObject("data").optString(ResConfig.other.Subscribe_Action_1month, "");
					String price3month = jsonObj.getJSONObject("data").optString(ResConfig.other.Subscribe_Action_3month, "");
					String price6month = jsonObj.getJSONObject("data").optString(ResConfig.other.Subscribe_Action_6month, "");
					String price12month = jsonObj.getJSONObject("data").optString(ResConfig.other.Subscribe_Action_12month, "");
					SubscriptionPrice.put(ResConfig.other.Subscribe_Action_1issue, price1issue);
					SubscriptionPrice.put(ResConfig.other.Subscribe_Action_1month, price1month);
					SubscriptionPrice.put(ResConfig.other.Subscribe_Action_3month, price3month);
					SubscriptionPrice.put(ResConfig.other.Subscribe_Action_6month, price6month);
					SubscriptionPrice.put(ResConfig.other.Subscribe_Action_12month, price12month);
					return true;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}

}
