/*
 * Static helpers that show or hide the page_loading view of the given activity; its layout must
 * contain that view or setVisibility throws.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.view.View;

import hk.com.edigest.R;

public class LoadingVisibility {

	public static void showPageLoading(Activity nowActivity) {
		View pageLoading = nowActivity.findViewById(R.id.page_loading);
		pageLoading.setVisibility(View.VISIBLE);
	}

	public static void hidePageLoading(Activity nowActivity) {
		View pageLoading = nowActivity.findViewById(R.id.page_loading);
		pageLoading.setVisibility(View.GONE);
	}
}
