package modle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import config.ReaderConfig;

/**
 * Static tracker state shared by all instances. Until a tracking ID is configured and one instance
 * is built, every static method does nothing.
 */
public class GaTrackerReader {
	/**
	 * In seconds, between local dispatches of queued hits.
	 */
	private static final int				GA_DISPATCH_PERIOD		= 30;
	private static final String				GA_PROPERTY_ID			= ReaderConfig.getInstance().GaTrackingID;
	private static final Logger.LogLevel	GA_LOG_VERBOSITY		= Logger.LogLevel.VERBOSE;
	private static final boolean			GA_IS_DRY_RUN			= false;
	private static final String				TRACKING_PREF_KEY		= "trackingPreference";

	private static GoogleAnalytics			mGa;
	private static Tracker					mTracker;
	// Held strongly, because SharedPreferences keeps only weak references to its listeners.
	private static SharedPreferences.OnSharedPreferenceChangeListener	mPrefListener;

	public static String					BookLabel1				= "";
	public static String					BookLabel2				= "";
	public static String					ArticleID				= "";
	public static int						PageNo					= 0;
	public static String					Orientation				= "";

	private static String					PreScreenName			= "";

	public GaTrackerReader(Context context) {
		// Labels are rebuilt on every construction, even when the tracker already exists.
		init();
		// Setup, including the preference listener, happens only on the first construction with a
		// tracking ID.
		if (mGa != null) return;
		if (GA_PROPERTY_ID.contentEquals("")) return;
		// Obtain a reference to the singleton GoogleAnalytics object.
		mGa = GoogleAnalytics.getInstance(context);
		// Obtain a reference to the Tracker object for this application.
		mTracker = mGa.getTracker(GA_PROPERTY_ID);
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
		mGa.setDryRun(GA_IS_DRY_RUN);
		mGa.getLogger().setLogLevel(GA_LOG_VERBOSITY);

		// Apply the user's opt out preference to the app's global settings when it changes
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.registerOnSharedPreferenceChangeListener(mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Set user's tracking preference.
				if (key.equals(TRACKING_PREF_KEY)) {
					GoogleAnalytics.getInstance(context).setAppOptOut(sharedPreferences.getBoolean(key, false));
				}
			}
		});

		if (PreScreenName.contentEquals("")) {
			// Captured only once, so gotoPreScreenName always returns to the screen name seen at
			// first setup.
			String screenName = mTracker.get("&cd");
			PreScreenName = screenName == null ? "" : screenName;
		}

	}

	public static void setScreenName(String articleID, int pageNo, String orientation) {
		if (mTracker == null) return;

		ArticleID = articleID;
		PageNo = pageNo;
		Orientation = orientation;
		// BookLabel2 "12/3/T/", articleID "a1", page 5 and "land" give "12/3/T/a1/5/land".
		String screenName = BookLabel2 + ArticleID + "/" + PageNo + "/" + Orientation;
		mTracker.set("&cd", screenName);

		// This screen name value will remain set on the tracker and sent with
		// hits until it is set to a new value or to null.
		mTracker.send(MapBuilder.createAppView().build());

	}

	public static void gotoPreScreenName() {
		if (mTracker == null) return;
		if (PreScreenName.contentEquals("")) return;
		// This only sets the name; it is reported with the next hit.
		mTracker.set("&cd", PreScreenName);
	}

	/**
	 * 
	 * @param category
	 *            (String)
	 * @param action
	 *            (String)
	 * @param label
	 *            (String)
	 */
	public static void sendEvent(String category, String action, String label) {
		if (mTracker == null) return;
		mTracker.send(MapBuilder.createEvent(category, action, label, null).build());
	}

	private static void init() {
		ReaderConfig config = ReaderConfig.getInstance();
		if (config.GaData.size() > 0) {
			// issueID 12, bookID 3 and an empty filter give "12/3/", and bookTitle "T" makes
			// BookLabel2 "12/3/T/". The filter segment is added only when it is non-empty.
			BookLabel1 = config.getGaData("issueID") + "/" + config.getGaData("bookID") + "/";
			if (!config.getGaData("filter").contentEquals("")) {
				BookLabel1 += config.getGaData("filter") + "/";
			}
			BookLabel2 = BookLabel1 + config.getGaData("bookTitle") + "/";
		}
	}

}
