/*
 * Summarises every current network into one code, merging the wifi and cellular transport flags
 * across all networks before choosing both, mobile, wifi or none.
 */
package com.sdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetworkStateHelper {

    /**
     * -1 no network, 0 wifi only, 1 mobile data only, 2 wifi and mobile data both up.
     */
    public static int getState(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = false;
        boolean mobile = false;
        // Networks whose capabilities come back null are skipped; a single network with both
        // transports sets both flags.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null) {
                wifi |= caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                mobile |= caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
        }
        if (wifi && mobile) {
            return 2;
        }
        // Example: one wifi network only gives wifi true and mobile false, so 0; no networks at
        // all gives -1.
        return mobile ? 1 : wifi ? 0 : -1;
    }
}
