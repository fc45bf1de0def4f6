/*
 * Reports whether the device has a connected network and, if so, which kind.
 */
package com.obroria.dzb.untils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * descp：网络状态
 */

public class NetUntils {
    /**
     * 无网络返回-1，否则返回网络类型
     */
    public static int getNetStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, gives -1; otherwise the result is a
        // ConnectivityManager type such as TYPE_WIFI.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
