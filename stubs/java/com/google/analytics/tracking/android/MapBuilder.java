// Stand-in for Google Analytics v3's hit builder: a hit is a map of parameters.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final HashMap<String, String> map = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		MapBuilder builder = new MapBuilder();
		builder.map.put("&t", "appview");
		return builder;
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.map.put("&t", "event");
		builder.map.put("&ec", category);
		builder.map.put("&ea", action);
		builder.map.put("&el", label);
		if (value != null)
			builder.map.put("&ev", value.toString());
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
