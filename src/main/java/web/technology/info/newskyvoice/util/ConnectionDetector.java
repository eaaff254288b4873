package web.technology.info.newskyvoice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import web.technology.info.newskyvoice.App;

/**
 * Tells whether the device has a network connection, as its ConnectivityManager reports it.
 */
public class ConnectionDetector {

    public static boolean isConnected() {
        // Reads App's static context, which is set in App.onCreate.
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
