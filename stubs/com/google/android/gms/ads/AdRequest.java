// Stand-in for the ad service's request. No ad network is reached: a request is answered on the
// main thread, after loadAd has returned, and loads when the device reports a connected network.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class AdRequest {

    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /** Posts the answer: true when the ad loaded, false on a network error. */
    public void answer(Context context, Consumer<Boolean> loaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            // Read when the posted answer runs, so going offline after loadAd but before idling
            // still fails that load.
            loaded.accept(network != null && network.isConnected());
        });
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
