// Stand-in for Play Services' push registration (a push service, not rebuilt): register() hands out
// one registration id for this install, kept in its own preferences. No push ever arrives from it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final SharedPreferences prefs;

	private GoogleCloudMessaging(Context context) {
		prefs = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public synchronized String register(String... senderIds) throws IOException {
		String id = prefs.getString("registration_id", "");
		if (id.isEmpty()) {
			id = "stand-in-" + UUID.randomUUID();
			prefs.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
