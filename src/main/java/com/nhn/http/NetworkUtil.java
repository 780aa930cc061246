/*
 * Reports whether the device has a connected active network, using the ConnectivityManager that
 * init captures once. init must run before isNetworkConnected; until then the field is null and
 * the check cannot run.
 */
package com.nhn.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
    private static ConnectivityManager connectivityManager = null;

    public static void init(Context context) {
        // Taken from the application context, so the stored manager does not hold on to the
        // caller's Activity.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkUtil.connectivityManager = connectivityManager;
        assert connectivityManager != null : "can't get ConnectivityManager instanse";
    }
    public static boolean isNetworkConnected() {
        boolean connected = false;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Having no active network counts as offline, so false is logged and returned.
        if (info == null) {
            Logger.debug("NetworkUtil", "isNetworkConnected> getActiveNetworkInfo is null");
        } else {
            connected = info.isConnected();
            Logger.debug("NetworkUtil", "isNetworkConnected> isConnected is " + connected);
        }
        return connected;
    }
}
