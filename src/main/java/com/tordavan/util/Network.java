/*
 * Reports connectivity through ConnectivityManager: checkNetwrok checks whether any active network
 * is connected, and checkWifi checks only the Wi-Fi network. Each returns false when the service
 * or the network info is unavailable.
 */
package com.tordavan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {
    public static boolean checkNetwrok (Context context) {
        boolean exist = false;
        // 验证网络连接是否存在
        ConnectivityManager vConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (vConnectivityManager == null) {
            return false;
        }

        // getActiveNetworkInfo is null when there is no default network, which gives false here.
        NetworkInfo vNetworkInfo = vConnectivityManager.getActiveNetworkInfo();
        if (vNetworkInfo != null && vNetworkInfo.isConnected()) {
            exist = true;
        }

        return exist;

    }

    /**
     * 验证wifi网络
     */
    public static boolean checkWifi(Context context)  {
        boolean exist = false;

        // 验证网络连接是否存在
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMan == null)  {
            return false;
        }

        // Looks only at the Wi-Fi type, so a connected mobile network still gives false.
        NetworkInfo vWaInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (vWaInfo != null && vWaInfo.isConnected()) {
            exist = true;
        }
        return exist;
    }
}
