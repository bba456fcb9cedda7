// Stand-in for the ad service's rewarded ad: show() shows nothing, rewards the user and closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    private final Context context;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        adRequest.answer(context, loaded -> {
            this.loaded = loaded;
            if (loaded) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    /**
     * All three callbacks run inside show; the real ad calls onRewardedAdClosed only once the user
     * dismisses it.
     */
    public void show(Activity activity, RewardedAdCallback callback) {
        if (loaded) {
            loaded = false;
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem() {
            });
            callback.onRewardedAdClosed();
        }
    }
}
