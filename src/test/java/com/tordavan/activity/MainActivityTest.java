/*
 * Builds the launcher on a freshly prepared device and checks that its top bar, option and book
 * buttons and all four footer tabs are shown, with tab 1 using its _h icon and tabs 2 to 4 their
 * _n icons.
 */
package com.tordavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hk.com.edigest.Device;
import hk.com.edigest.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@Before
	public void setUp() {
		Device.prepare();
	}

	@Test
	public void theLauncherShowsItsTopBarAndFooterTabs() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// isShown is true only when the view and every ancestor are visible.
		assertTrue(activity.findViewById(R.id.layout_top_banner).isShown());
		assertTrue(activity.findViewById(R.id.imgBtnOption).isShown());
		assertTrue(activity.findViewById(R.id.imgBtnBook).isShown());
		// tabs and icons are parallel arrays: entry i of icons is the drawable expected on tab i.
		int[] tabs = { R.id.imgBtnMenu1, R.id.imgBtnMenu2, R.id.imgBtnMenu3, R.id.imgBtnMenu4 };
		int[] icons = { R.drawable.menu_icon_01_h, R.drawable.menu_icon_02_n, R.drawable.menu_icon_03_n,
				R.drawable.menu_icon_04_n };
		for (int i = 0; i < tabs.length; i++) {
			ImageView tab = activity.findViewById(tabs[i]);
			assertTrue(tab.isShown());
			// The icon is compared by the resource id Robolectric records for the drawable it
			// inflated.
			assertEquals(icons[i], shadowOf(tab.getDrawable()).getCreatedFromResId());
		}
	}
}
