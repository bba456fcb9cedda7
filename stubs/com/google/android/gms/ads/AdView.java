// Stand-in for the ad service's banner: a view that shows no ad; pause and resume have nothing to
// do, and destroy only logs that it was called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private AdListener adListener;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here; the real banner's loadAd throws IllegalStateException unless its unit id and
     * size were set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        adRequest.answer(getContext(), loaded -> {
            loading = false;
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        Log.i("AdView", "destroy");
    }
}
