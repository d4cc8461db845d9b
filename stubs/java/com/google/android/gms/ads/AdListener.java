// Stand-in for Play Services' ad listener (an ad service, not rebuilt).
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
