/*
 * Gives a yes/no connectivity check that screens call before starting a request, so an offline
 * device gets a message instead of a request.
 */
package com.a2.pay;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected active network.
 */
public class DetectConnection {

    /**
     * True when the active network is connected; false with no context, no connectivity service
     * or no active network.
     */
    public static boolean checkInternetConnection(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network can be active without being connected yet, for example while it is still
        // connecting, so both tests must pass before this returns true.
        return networkInfo != null && networkInfo.isConnected();
    }
}
