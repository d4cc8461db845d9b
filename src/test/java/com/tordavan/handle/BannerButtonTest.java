/*
 * Drives the shelf's options popup under Robolectric. One test walks every page the popup offers
 * (terms, FAQ, like, suggestions, back, remove issues, bought record) and checks what each shows
 * or which intent it starts. The other checks that the hidden sign-in is refused. Both start the
 * shelf with Shelf.start and open the popup with openOptions. Started intents are taken one at a
 * time from the activity's shadow, so each one is checked right after the click that started it.
 * Text lookups go through text, which matches only views that are shown.
 */
package com.tordavan.handle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tordavan.BookApplication;
import com.tordavan.activity.LibraryActivity;
import com.tordavan.activity.MainActivity;
import com.tordavan.activity.SubscriptionActivity;
import com.tordavan.util.DiskLruCache;
import com.tordavan.util.MD5;
import com.tordavan.util.ResConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import config.ReaderConfig;
import hk.com.edigest.Device;
import hk.com.edigest.R;
import hk.com.edigest.Shelf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerButtonTest {

	@Test
	public void theSettingsPopupShowsEachOfItsPages() {
		BookApplication.GetApiFaq = false; // as at the process start (another test here may have run)
		MainActivity shelf = Shelf.start();
		// The FAQ row shows once the background fetch has cached the FAQ.
		DiskLruCache cache = DiskLruCache.openCache(shelf, null, null);
		// The FAQ entry is cached under the MD5 of the FAQ URL. Waiting up to 10 s for that entry
		// before opening the popup means the FAQ page later has its three groups to show.
		assertTrue(Device.idleUntil(10000, () -> cache.getString(MD5.Md5(ResConfig.api.FaqUrl)) != null));
		View options = openOptions(shelf);
		// The label is built as "Version 1.0(" plus ReaderConfig.Version plus ")". With a Version
		// of 42 it would read "Version 1.0(42)".
		assertEquals("Version 1.0(" + ReaderConfig.Version + ")",
				((TextView) options.findViewById(R.id.version)).getText().toString());

		// Terms: the list from the server, a row's detail, back to the list, back to the menu.
		options.findViewById(R.id.tnc).performClick();
		// The terms list arrives asynchronously, so the test waits for a known row to show before
		// it looks up or taps anything. The menu label checked next must still be visible
		// alongside it.
		assertTrue(Device.idleUntil(5000, () -> text(options, "Privacy Policy") != null));
		assertNotNull(text(options, shelf.getString(R.string.popupmenu_i6)));
		((View) text(options, "Privacy Policy").getParent()).performClick();
		assertEquals("Privacy Policy", ((TextView) options.findViewById(R.id.txtDetailTitle)).getText().toString());
		assertTrue(((TextView) options.findViewById(R.id.option_detail)).getText().toString().startsWith("The app sends"));
		options.findViewById(R.id.returnBack).performClick();
		// The first back leaves the detail, and the test waits for the list to show again. The
		// second back then leaves the list for the menu.
		assertTrue(Device.idleUntil(5000, () -> text(options, "Terms of Use") != null));
		options.findViewById(R.id.returnBack).performClick();

		// FAQ: one answer open at a time.
		options.findViewById(R.id.faq).performClick();
		Device.idle(100);
		ExpandableListView faq = options.findViewById(R.id.faqListView);
		// There are three FAQ groups, taken from the cached FAQ that was waited for at the start.
		assertEquals(3, faq.getExpandableListAdapter().getGroupCount());
		// performItemClick takes a flat list position. Group 0 starts at position 0.
		faq.performItemClick(faq.getChildAt(0), 0, 0);
		Device.idle(100);
		assertTrue(faq.isGroupExpanded(0));
		assertNotNull(text(options, "Tap a cover, then tap Download."));
		// Group 0 is now open, and its answer row takes flat position 1, so group 1 sits at flat
		// position 2. Tapping it must open group 1 and close group 0.
		faq.performItemClick(faq.getChildAt(2), 2, 2);
		Device.idle(100);
		assertTrue(faq.isGroupExpanded(1));
		assertFalse(faq.isGroupExpanded(0));
		options.findViewById(R.id.returnBack).performClick();

		// Like: share to a friend, and the Facebook page.
		options.findViewById(R.id.like_app).performClick();
		options.findViewById(R.id.shareToFriend).performClick();
		// Share goes through a chooser. The real send intent rides inside it as EXTRA_INTENT, and
		// it is unwrapped on the next line.
		Intent chooser = shadowOf(shelf).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(shelf.getString(R.string.share_to_friend), share.getStringExtra(Intent.EXTRA_TEXT));
		options.findViewById(R.id.likeFacebook).performClick();
		// The like-page button starts a plain VIEW intent whose data string must equal the link
		// string resource.
		Intent like = shadowOf(shelf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		assertEquals(shelf.getString(R.string.facebook_link), like.getDataString());
		options.findViewById(R.id.returnBack).performClick();

		// Suggestions: an e-mail with the device and the app's version.
		options.findViewById(R.id.suggestions).performClick();
		options.findViewById(R.id.leaveReview).performClick();
		Intent mail = shadowOf(shelf).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The first EXTRA_EMAIL recipient must be the fixed subscription address.
		assertEquals("subscription@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The mail body writes the version as "Version:" with no space, unlike the label checked
		// at the top.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version:1.0(" + ReaderConfig.Version + ")"));
		options.findViewById(R.id.returnBack).performClick();

		// Back closes the popup, and Options opens it again.
		pressBack(options);
		// Back on the popup's window dismisses it, so Shelf.popup reports none.
		assertNull(Shelf.popup());
		// Reopening proves that the dismissed popup can be shown again with its menu.
		View again = openOptions(shelf);
		assertNotNull(again.findViewById(R.id.version));

		// Remove issues: the library opens in remove mode.
		again.findViewById(R.id.remove_issues).performClick();
		Intent remove = shadowOf(shelf).getNextStartedActivity();
		// The library is told to open in remove mode only through the RemoveAll extra.
		assertTrue(remove.getBooleanExtra("RemoveAll", false));
		// Robolectric records started activities without running them, so the library is built
		// here from the recorded intent.
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, remove).setup().get();
		assertEquals(View.VISIBLE, library.findViewById(R.id.layout_delete_bar).getVisibility());

		// Bought record: the subscription page with its bought record.
		openOptions(library).findViewById(R.id.boughtrecord).performClick();
		// The library has its own options button, so openOptions works on it too. The started
		// intent is read from the library's shadow, not the shelf's.
		Intent bought = shadowOf(library).getNextStartedActivity();
		assertEquals(SubscriptionActivity.class.getName(), bought.getComponent().getClassName());
		assertTrue(bought.getBooleanExtra("boughtrecord", false));
	}

	@Test
	public void theHiddenLoginIsRefusedWithTheServersMessage() {
		MainActivity shelf = Shelf.start();
		View options = openOptions(shelf);
		// A long click on the book icon reveals the hidden sign-in fields.
		options.findViewById(R.id.imgBookIcon).performLongClick();
		((EditText) options.findViewById(R.id.usernameText)).setText("editor");
		((EditText) options.findViewById(R.id.passwordText)).setText("secret");
		options.findViewById(R.id.loginBut).performClick();
		// The server's refusal comes back asynchronously as a toast, so the test waits up to 5 s
		// for one.
		assertTrue(Device.idleUntil(5000, () -> ShadowToast.getLatestToast() != null));
		assertEquals("Sign-in is closed: no devices can be signed in to this service.", ShadowToast.getTextOfLatestToast());
		// After the refusal the sign-in button stays, the user name field is emptied, and the
		// logout area stays hidden.
		assertEquals(View.VISIBLE, options.findViewById(R.id.loginBut).getVisibility());
		assertEquals("", ((EditText) options.findViewById(R.id.usernameText)).getText().toString());
		assertEquals(View.GONE, options.findViewById(R.id.logoutLayout).getVisibility());
		// The refused sign-in must not turn on free downloads.
		assertFalse(ResConfig.isFreeDownload(shelf));
	}

	/**
	 * Clicks the activity's options button and idles 100 ms so the popup can show. Returns
	 * whatever Shelf.popup reports, which is null when nothing opened.
	 */
	private static View openOptions(android.app.Activity activity) {
		activity.findViewById(R.id.imgBtnOption).performClick();
		Device.idle(100);
		return Shelf.popup();
	}

	/** The back key, as the phone hands it to the focused popup window. */
	private static void pressBack(View popup) {
		// The root view of the popup is its window's view, where a focused popup gets keys. Both
		// down and up are sent, since back is commonly acted on at key up, and the idle lets the
		// dismissal finish.
		View window = popup.getRootView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Device.idle(100);
	}

	/**
	 * Returns the first shown TextView whose text equals the given string exactly, or null. The
	 * shown check keeps hidden pages that hold the same text from matching.
	 */
	private static TextView text(View view, String text) {
		return (TextView) Device.find(view,
				v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown());
	}
}
