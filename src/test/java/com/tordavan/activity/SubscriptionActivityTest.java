/*
 * Tests the members web pages. SubscriptionActivity fetches a device session when none is stored,
 * and the shelf fetches a user token after it comes back. Both values come from the shared
 * preferences file and are appended to each members URL. SubWebviewActivity loads an "other" URL
 * as given, with working back, forward, refresh and close buttons. For the promotion, product and
 * subscribe actions it builds members URLs, and the analytics tracker records each screen name.
 */
package com.tordavan.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.tordavan.BookApplication;
import com.tordavan.util.ResConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import hk.com.edigest.Device;
import hk.com.edigest.R;
import hk.com.edigest.Shelf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionActivityTest {

	/**
	 * Every members URL the pages build starts with this prefix, which already ends in "?".
	 */
	private static final String MEMBERS = "http://www.members.example/mapi/eps/index.php?";

	@Test
	public void theSubscriptionPageGetsASessionThenTheShelfATokenAndThePageUsesBoth() {
		MainActivity shelf = Shelf.start();
		shelf.findViewById(R.id.imgBtnBook).performClick();
		SubscriptionActivity page = Robolectric.buildActivity(SubscriptionActivity.class,
				shadowOf(shelf).getNextStartedActivity()).setup().get();
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web_contain));
		// No session is saved on a new phone: one is fetched (101), then the members page loads with it.
		assertTrue(Device.idleUntil(5000, () -> web.getLastLoadedUrl() != null));
		String session = prefs().getString(ResConfig.other.Session, null);
		assertNotNull(session);
		assertTrue(web.getLastLoadedUrl().startsWith(MEMBERS));
		assertTrue(web.getLastLoadedUrl().endsWith("&device_session=" + session));
		// After the session fetch all three flags are set, which the shelf acts on when it starts
		// again.
		assertTrue(BookApplication.Weekly_cleanCache && BookApplication.Special_cleanCache && BookApplication.RefreshUserToken);

		// Back to the shelf: it fetches a token (102) and reloads its list afresh.
		page.onBackPressed();
		// The back press starts a new shelf; it is built from that intent so the shelf's start-up
		// work runs.
		MainActivity back = Robolectric.buildActivity(MainActivity.class, shadowOf(page).getNextStartedActivity())
				.setup().get();
		// Both flags cleared means the token was fetched and the weekly list reloaded.
		assertTrue(Device.idleUntil(10000, () -> !BookApplication.RefreshUserToken && !BookApplication.Weekly_cleanCache));
		String token = prefs().getString(ResConfig.other.Token, null);
		assertNotNull(token);
		assertNotNull(Shelf.find(back.getWindow().getDecorView(), "T100"));

		// The subscription page, here its bought record, now carries both.
		Intent bought = new Intent(back, SubscriptionActivity.class).putExtra("boughtrecord", true);
		SubscriptionActivity record = Robolectric.buildActivity(SubscriptionActivity.class, bought).setup().get();
		// The URL is read right after setup with no wait, since session and token are both already
		// stored.
		String url = shadowOf((WebView) record.findViewById(R.id.web_contain)).getLastLoadedUrl();
		assertTrue(url.startsWith(MEMBERS));
		// The boughtrecord extra puts action=boughtrecord before the session and token.
		assertTrue(url.endsWith("&action=boughtrecord&device_session=" + session + "&user_token=" + token));
	}

	@Test
	public void theWebPageShowsAnOtherPageWithItsButtonsAndClosesWithResultOk() {
		Device.prepare();
		String url = "http://www.publisher.example/magazine/promo.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubWebviewActivity.class)
				.putExtra("action", "other").putExtra("url", url);
		SubWebviewActivity page = Robolectric.buildActivity(SubWebviewActivity.class, intent).setup().get();
		WebView view = page.findViewById(R.id.webMain);
		ShadowWebView web = shadowOf(view);
		assertEquals(url, web.getLastLoadedUrl());
		// The tracker keeps the last screen name under the "&cd" key.
		assertEquals("Ad Webview", tracker().get("&cd"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.page_loading).getVisibility());

		// A link opens in the page, which hides the loading sign when it has loaded; back and
		// forward move through the pages seen (the WebView's history, played here).
		web.performSuccessfulPageLoadClientCallbacks();
		String about = "http://www.publisher.example/magazine/about.html";
		// true means the activity handles the link itself and loads it in the same WebView.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, about));
		Device.idle(100);
		assertEquals(about, web.getLastLoadedUrl());
		assertEquals(View.GONE, page.findViewById(R.id.page_loading).getVisibility());
		// Two entries are pushed so the WebView's history has something to move back and forward
		// through.
		web.pushEntryToHistory(url);
		web.pushEntryToHistory(about);
		page.findViewById(R.id.imgWebBack).performClick();
		assertEquals(1, web.getGoBackInvocations());
		page.findViewById(R.id.imgWebBack).performClick();
		// The second back makes no further goBack call; the count stays at 1.
		assertEquals(1, web.getGoBackInvocations());
		page.findViewById(R.id.imgWebForward).performClick();
		assertEquals(1, web.getGoForwardInvocations());
		page.findViewById(R.id.imgWebRefresh).performClick();
		assertEquals(1, web.getReloadInvocations());

		page.findViewById(R.id.btnClose).performClick();
		assertTrue(page.isFinishing());
		// Close finishes the page with RESULT_OK for the screen that started it.
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
	}

	@Test
	public void theWebPageAddsSessionAndTokenToPromotionProductAndSubscribePages() {
		Device.prepare();
		// Only a token is stored beforehand, so the session has to be fetched.
		prefs().edit().putString(ResConfig.other.Token, "T0KEN").commit();
		String promotion = "http://www.members.example/mapi/eps/index.php?action=promotion";
		WebView view = web(new Intent().putExtra("action", "promotion").putExtra("url", promotion));
		// No session yet: it is fetched first.
		assertTrue(Device.idleUntil(5000, () -> shadowOf(view).getLastLoadedUrl() != null));
		String session = prefs().getString(ResConfig.other.Session, null);
		assertNotNull(session);
		String url = shadowOf(view).getLastLoadedUrl();
		// The promotion URL is kept as given, and the extra parameters follow it after "&".
		assertTrue(url.startsWith(promotion + "&"));
		assertTrue(url.contains("&app_version=1.0"));
		assertTrue(url.endsWith("&device_session=" + session + "&user_token=T0KEN"));
		assertTrue(BookApplication.Weekly_cleanCache && BookApplication.Special_cleanCache && BookApplication.RefreshUserToken);

		String product = shadowOf(web(new Intent().putExtra("action", "product").putExtra("issueID", "E201")))
				.getLastLoadedUrl();
		assertTrue(product.startsWith(MEMBERS));
		// A product page is built from the members prefix with the session and token, then
		// action=product and the issueID as name.
		assertTrue(product.endsWith("&device_session=" + session + "&user_token=T0KEN&action=product&name=E201"));
		String subscribe = shadowOf(web(new Intent().putExtra("action", ResConfig.other.Subscribe_Action_3month)))
				.getLastLoadedUrl();
		// The 3-month subscribe action maps to action=subscribe with hk.com.edigest.emag.3month as
		// its name.
		assertTrue(subscribe.endsWith("&user_token=T0KEN&action=subscribe&name=hk.com.edigest.emag.3month"));
		// The last screen built set the tracker's screen name to Subscription.
		assertEquals("Subscription", tracker().get("&cd"));
	}

	private static WebView web(Intent intent) {
		// The intent is pointed at SubWebviewActivity here, so callers only add extras.
		intent.setClass(RuntimeEnvironment.getApplication(), SubWebviewActivity.class);
		return Robolectric.buildActivity(SubWebviewActivity.class, intent).setup().get().findViewById(R.id.webMain);
	}

	private static Tracker tracker() {
		// The tracker for ResConfig's tracking id, which the tests read screen names from.
		return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTracker(ResConfig.api.GaTrackingId);
	}

	private static SharedPreferences prefs() {
		// The preferences file in which the pages and the shelf keep the session and token.
		return RuntimeEnvironment.getApplication().getSharedPreferences(ResConfig.other.Pref_name, Context.MODE_PRIVATE);
	}
}
