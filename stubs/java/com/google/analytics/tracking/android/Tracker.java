// Stand-in for Google Analytics v3's tracker: the fields set on it are added to each hit, and the
// hits are kept in memory (hits) instead of being sent. Nothing is kept while the app opts out.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final GoogleAnalytics analytics;
	private final HashMap<String, String> fields = new HashMap<String, String>();
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(GoogleAnalytics analytics) {
		this.analytics = analytics;
	}

	public synchronized String get(String key) {
		return fields.get(key);
	}

	public synchronized void set(String key, String value) {
		fields.put(key, value);
	}

	public synchronized void send(Map<String, String> params) {
		if (analytics.appOptOut)
			return;
		HashMap<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		hits.add(hit);
	}
}
