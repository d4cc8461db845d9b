/*
 * Turns connectivity broadcasts into listener calls. Each received intent asks the
 * ConnectivityManager for the active network and calls networkConnect when one exists and is
 * connected, and networkDisConnect otherwise. getInstance lazily creates one shared receiver. The
 * listener sits in a static field, so every instance shares it, and broadcasts are ignored while
 * no listener is set.
 */
package com.tordavan.download.broadcasereceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkBroadcastReceiver extends BroadcastReceiver {

    public static interface NetworkCallbackListener {
        void networkDisConnect();

        void networkConnect();
    }

    private static NetworkBroadcastReceiver instance;
    private static NetworkCallbackListener listener;

    public static NetworkBroadcastReceiver getInstance() {
        if (instance == null) {
            instance = new NetworkBroadcastReceiver();
        }
        return instance;
    }

    public void setNetworkCallbackListener(NetworkCallbackListener listener) {
        NetworkBroadcastReceiver.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //获取连接状态
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so the
        // disconnect path is taken.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        //判断当前的网络状态非空及是否足额连接到网络
        boolean isConnected = (info != null && info.isConnected());
        if (!isConnected) {
            if (listener != null) {
                listener.networkDisConnect();
            }
        } else {
            if (listener != null) {
                listener.networkConnect();
            }
        }
    }
}
