// Stand-in for the Play Store's billing helper: no store is reached, so every purchase is answered
// as a store answers when nothing was paid, unless a paid result reaches handleActivityResult first.
package org.cocos2d.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean paid);
    }

    private int pendingRequestCode;
    private OnIabPurchaseFinishedListener pendingListener;

    public IabHelper(Context context) {
    }

    public void launchPurchaseFlow(Activity activity, String productId, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        pendingRequestCode = requestCode;
        pendingListener = listener;
        new Handler(Looper.getMainLooper()).post(
                () -> handleActivityResult(requestCode, Activity.RESULT_CANCELED, null));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = pendingListener;
        pendingListener = null;
        listener.onIabPurchaseFinished(resultCode == Activity.RESULT_OK);
        return true;
    }
}
