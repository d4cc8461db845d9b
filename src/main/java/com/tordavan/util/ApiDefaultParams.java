/*
 * Gathers a fixed set of device and app fields into one shared static map, filled once by init()
 * or on first read, and hands it out as a copy or as a URL-encoded query fragment. The device id
 * is made once and kept in shared preferences, so it stays the same across launches. The app
 * version and the reader-version label come from package info and from config values.
 */
package com.tordavan.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import config.ReaderConfig;

import java.net.URLEncoder;
import java.util.HashMap;

public class ApiDefaultParams {

    /**
     * Shared by every caller. It is filled lazily, and an empty map is the sign that it has not
     * been filled yet.
     */
    private static HashMap<String, String> ApiDefaultParams = new HashMap<String, String>();

    public static void init(Context context) {
        setApiDefaultParams(context);
    }

    /**
     * Returns a shallow copy, so a caller that adds request-specific keys does not change the
     * shared defaults.
     */
    public static HashMap<String, String> getApiDefaultParams(Context context) {
        // setApiDefaultParams always stores seven keys, so once it has run the size is never zero
        // again.
        if (ApiDefaultParams.size() == 0) {
            setApiDefaultParams(context);
        }
        return (HashMap<String, String>) ApiDefaultParams.clone();
    }

    public static String getApiDefaultParamsToString(Context context) {
        if (ApiDefaultParams.size() == 0) {
            setApiDefaultParams(context);
        }

        // Each pair gets a leading "&", so the result looks like
        // "&os_name=Android&device_name=..." and can be appended after existing parameters. Keys
        // come out in HashMap iteration order, not insertion order.
        String body = "";
        for (String key : ApiDefaultParams.keySet()) {
            body += "&" + key + "=" + toURLEncoded(ApiDefaultParams.get(key));
        }

        return body;
    }

    private static void setApiDefaultParams(Context context) {
        ApiDefaultParams.put("app_version", getVersion(context));
        ApiDefaultParams.put("manufacturer", getManufacturer());
        ApiDefaultParams.put("device_model", getDeviceModel());
        ApiDefaultParams.put("device_id", getDeviceId(context));
        // Sent as an empty value; toURLEncoded turns it into "", giving "&device_name=".
        ApiDefaultParams.put("device_name", "");
        ApiDefaultParams.put("os_name", "Android");
        ApiDefaultParams.put("os_version", getAndroidVersion(context));
    }

    public static String getAndroidVersion(Context context) {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceId(Context context) {
        // An empty stored value means no id has been made yet. Any non-empty value is returned
        // unchanged.
        String deviceId = ResConfig.getSharedPreferences(context, ResConfig.other.DeviceId);
        if (!deviceId.contentEquals("")) {
            return deviceId;
        } else {

            char[] randomChar = new char[15];
            for (int i = 0; i < 15; i++) {
                // Math.random() * 36 truncates to an index from 0 to 35, one for each of the 36
                // characters in the alphabet string.
                randomChar[i] = "0123456789abcdefghijklnmopqrstuvwxyz".charAt((int) (Math.random() * 36));
            }

            String random = new String(randomChar);


            // The id is ANDROID_ID, then "-", then the 15 random characters. It is stored so later
            // calls take the early return above.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "-" + random;
            ResConfig.setSharedPreferences(context, ResConfig.other.DeviceId, deviceId);

            return deviceId;
        }
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getVersionIncludeReader(Context context) {
        // For example, versionName "3.1" with a reader version of 5 gives "3.1(5)", or
        // "3.1(5)-inhouse" when inHouse is set.
        String reader = "(" + ReaderConfig.Version + ")";
        if(ResConfig.api.inHouse){
            reader += "-inhouse";
        }
        return getVersion(context) + reader;
    }

    public static String toURLEncoded(String source) {
        // Null and empty input both give "", which matches how device_name is sent.
        if (source == null || source.toString().equals("")) {
            return "";
        }

        String result = "";
        try {
            source = new String(source.getBytes(), "UTF-8");
            result = URLEncoder.encode(source, "UTF-8");
        } catch (Exception e) {
            // An encoding failure yields "" rather than throwing.
            result = "";
        }
        return result;
    }
}
