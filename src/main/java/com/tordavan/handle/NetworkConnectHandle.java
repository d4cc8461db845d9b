/*
 * Checks connectivity, shows the disconnect layout when offline, and installs a callback on the
 * shared NetworkBroadcastReceiver that recreates the activity once the connection state differs
 * from what it was at setup.
 */
package com.tordavan.handle;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.tordavan.download.broadcasereceiver.NetworkBroadcastReceiver;
import com.tordavan.util.Network;

import hk.com.edigest.R;

public class NetworkConnectHandle {

	private Activity nowActivity;
	private Context appContext;

	public NetworkConnectHandle(Activity activity) {
		nowActivity = activity;
		appContext = nowActivity.getApplicationContext();

	}

	/**
	 * Returns false and shows the disconnect layout when offline; otherwise returns true.
	 */
	public boolean checkNetworkConnect() {
		boolean isNetworkConnect = true;
		boolean isNetwork = Network.checkNetwrok(appContext);
		if (!isNetwork) {
			networkDisConnect();
			isNetworkConnect = false;
		}
		return isNetworkConnect;
	}

	public void setNetworkCallbackListener() {
		boolean isNetwork = Network.checkNetwrok(appContext);

		// Offline at setup means recreate on reconnect; online at setup means recreate on
		// disconnect; the other callback does nothing.
		if (!isNetwork) {
			networkDisConnect();

			NetworkBroadcastReceiver.getInstance().setNetworkCallbackListener(
					new NetworkBroadcastReceiver.NetworkCallbackListener() {
						@Override
						public void networkConnect() {

							nowActivity.recreate();
						}

						@Override
						public void networkDisConnect() {

						}
					});
		} else {
			NetworkBroadcastReceiver.getInstance().setNetworkCallbackListener(
					new NetworkBroadcastReceiver.NetworkCallbackListener() {
						@Override
						public void networkConnect() {

						}

						@Override
						public void networkDisConnect() {

							nowActivity.recreate();
						}
					});
		}
	}

	/**
	 * Sets the shared receiver's listener to null so it stops calling into this activity.
	 */
	public void releaseNetworkCallbackListener() {
		NetworkBroadcastReceiver.getInstance().setNetworkCallbackListener(
				null);
	}

	private void networkDisConnect() {
		nowActivity.findViewById(R.id.network_disconnect_layout)
				.setVisibility(View.VISIBLE);
	}
}
