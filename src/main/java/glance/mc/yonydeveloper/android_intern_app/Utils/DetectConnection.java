/*
 * Tells whether the device has a connected active network. getActiveNetworkInfo returns null when
 * there is no network, and that case counts as offline.
 */
package glance.mc.yonydeveloper.android_intern_app.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DetectConnection {

    // True when the active network is connected
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
