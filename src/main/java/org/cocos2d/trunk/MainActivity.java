/*
 * Hosts the Cocos game activity and connects it to banner, interstitial and rewarded ads, in-app
 * billing, Firebase event logging, the Play in-app review flow and a network check. The public
 * static methods take string arguments and reach the live activity through mainActivity, which
 * onCreate assigns before sdkInit runs. Ad loading and showing are moved onto the UI thread with
 * runOnUiThread. Outcomes go back to the script side through send, which evaluates a
 * cc.director.emit call on the GL thread. Failed ad loads of every kind retry after five minutes
 * and share one failure counter capped at MAX_RELOAD_TIMES.
 */
package org.cocos2d.trunk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.example.utils.UnzipAssets;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.concurrent.Exchanger;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2d.utils.IabTools;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppActivity {

    /**
     * Log tag shared by the instance and static methods, including those that run inside ad and
     * review callbacks.
     */
    private static final String TAG = "-----MainActivity";
    private FirebaseAnalytics firebaseAnalytics;
    private IabTools iabTools;
    private FrameLayout adContainerView;
    private AdView adView;
    private RewardedAd rewardedAd;
    private InterstitialAd interstitialAd;

    /**
     * Most recent instance, assigned in onCreate; every static bridge method dereferences it and
     * has no null guard.
     */
    public static MainActivity mainActivity;

    /**
     * Each ad unit ID is passed to exactly one ad object: rewarded in loadRewardedAd, banner in
     * loadBanner, interstitial in sdkInit.
     */
    private static final String REWARDED_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the asset is released before the Cocos activity sets
        // itself up.
        UnzipAssets.releaseData(this, "icon.png");
        super.onCreate(savedInstanceState);
        mainActivity = this;
        sdkInit();
    }

    @Override
    public void onPause() {
        // The banner is created later on a posted runnable, so adView can still be null in any
        // lifecycle callback.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void init() {
        // Inflates activity_my and rebuilds the surface and edit box inside its container view, so
        // that layout must provide R.id.container.
        setContentView(R.layout.activity_my);
        mFrameLayout = findViewById(R.id.container);
        addDebugInfo(addSurfaceView());
        mEditBox = new Cocos2dxEditBox(this, mFrameLayout);
    }

    /**
     * Wires up analytics, billing and the three ad formats, then starts the first banner, rewarded
     * and interstitial loads.
     */
    void sdkInit() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        iabTools = new IabTools(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // bringToFront keeps the banner container drawn above the game surface that shares the
        // layout.
        adContainerView = findViewById(R.id.ad_view_container);
        adContainerView.bringToFront();

        // Post a Runnable that loads the banner ad.
        adContainerView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });

        loadRewardedAd();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        // This listener lasts only until loadInterstitial runs on the next line, which installs
        // its own listener with the same reload-on-close behaviour.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });
        loadInterstitial();
    }

    /**
     * Counts failed loads across banner, interstitial and rewarded ads together and is never
     * reset, so twelve failures of any mix stop every later retry.
     */
    volatile AtomicInteger reloadTimes = new AtomicInteger();
    /**
     * Static pool shared by all instances; it only waits out retry delays, and the reload itself
     * is sent back to the UI thread.
     */
    static ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(3);

    private static final int MAX_RELOAD_TIMES = 12;

    /**
     * Each call destroys the previous AdView and stores a new one in adView, so showBanner adds
     * whichever instance was created last.
     */
    final void loadBanner() {
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(this);
        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Banner height is one ninth of the screen height in dp; for example 1920 px at density
        // 3.0 gives 640 dp, and 640 / 9 cast to int gives 71.
        float heightPixels = outMetrics.heightPixels;
        float density = outMetrics.density;
        int adHeight = (int) (heightPixels / density / 9);
        // FULL_WIDTH lets the banner span the container's width while only the height is fixed.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, adHeight));
        AdRequest adRequest =
                new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Log.d(TAG, "banner onAdFailedToLoad() called with: i = [" + i + "]");
                // Scheduled retries run loadBanner again, which destroys this AdView and replaces
                // it with a new one.
                if (reloadTimes.incrementAndGet() <= MAX_RELOAD_TIMES) {
                    scheduledThreadPool.schedule(() -> runOnUiThread(() -> loadBanner()), 5, TimeUnit.MINUTES);
                }
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "banner onAdLoaded() called");
                // Nothing in this file sets the flag back to false, so after one successful load
                // showBanner no longer reloads.
                isAdViewLoaded = true;
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Set by the banner's onAdLoaded callback; showBanner reads it to decide whether to start a
     * fresh load.
     */
    boolean isAdViewLoaded;

    private void showBanner() {
        // A load starts only when no banner has ever loaded and the current one is idle; in both
        // cases whatever adView holds afterwards is the view attached.
        if (!isAdViewLoaded && !adView.isLoading()) {
            loadBanner();
        }
        // Clearing the container first keeps exactly one banner view in it, even after loadBanner
        // has replaced adView.
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
    }

    private void hideBanner() {
        adContainerView.removeAllViews();
    }


    /**
     * Each call installs a new listener before loading, so close and failure handling always refer
     * to the current request.
     */
    final void loadInterstitial() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                Log.d(TAG, "interstitial onAdFailedToLoad() called with: i = [" + i + "]");
                if (reloadTimes.incrementAndGet() <= MAX_RELOAD_TIMES) {
                    scheduledThreadPool.schedule(() -> runOnUiThread(() -> loadInterstitial()), 5, TimeUnit.MINUTES);
                }
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "interstitial onAdLoaded() called");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed() called");
                // Starting the next load once the ad closes keeps an interstitial ready for the
                // next showInterstitial call.
                loadInterstitial();
            }
        });
        AdRequest adRequest =
                new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void showInterstitial() {
        runOnUiThread(() -> {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                // If no interstitial is ready and none is loading, a load starts and nothing is
                // shown on this call.
                if (interstitialAd == null || !interstitialAd.isLoading()) {
                    loadInterstitial();
                }
            }
        });
    }

    /**
     * Set just before a rewarded load starts and cleared in both load callbacks, so loadRewardedAd
     * skips a second request while one is pending.
     */
    boolean isRewardedAdLoading;

    final void loadRewardedAd() {
        // A new RewardedAd is built only when none exists or the current one is neither loaded nor
        // loading; for example, two calls made during one pending load start just one request.
        if (rewardedAd == null || (!rewardedAd.isLoaded() && !isRewardedAdLoading)) {
            rewardedAd = new RewardedAd(this, REWARDED_AD_UNIT_ID);
            AdRequest adRequest =
                    new AdRequest.Builder().build();
            isRewardedAdLoading = true;
            rewardedAd.loadAd(
                    adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onRewardedAdLoaded() {
                            isRewardedAdLoading = false;
                            Log.d(TAG, "onRewardedAdLoaded() called");
                        }

                        @Override
                        public void onRewardedAdFailedToLoad(int i) {
                            isRewardedAdLoading = false;
                            Log.d(TAG, "onRewardedAdFailedToLoad() called with: i = [" + i + "]");
                            if (reloadTimes.incrementAndGet() <= MAX_RELOAD_TIMES) {
                                scheduledThreadPool.schedule(() -> runOnUiThread(() -> loadRewardedAd()), 5, TimeUnit.MINUTES);
                            }
                        }
                    });
        }
    }

    /**
     * Type "1" blocks the calling thread until the UI thread reports whether a rewarded ad was
     * loaded, and returns that value; types "2" and "3" post their work and return true without
     * waiting.
     */
    public static boolean ShowAd(String type) {
        Log.d(TAG, "ShowAd() called with: type = [" + type + "]");
        switch (type) {
            case "1": {
                // The caller offers false and receives the UI thread's isRewardedAdLoaded, so the
                // exchanged value is the method's result.
                Exchanger<Boolean> exchanger = new Exchanger<>();
                mainActivity.runOnUiThread(() -> {
                    boolean isRewardedAdLoaded = mainActivity.rewardedAd.isLoaded();
                    if (isRewardedAdLoaded) {
                        RewardedAdCallback adCallback =
                                new RewardedAdCallback() {
                                    @Override
                                    public void onRewardedAdOpened() {
                                        mainActivity.sendAdDisplayed();
                                    }

                                    @Override
                                    public void onRewardedAdClosed() {
                                        mainActivity.sendAdClosed();
                                        // Starting the next rewarded load on close means a later
                                        // ShowAd("1") can succeed without waiting on its own load.
                                        mainActivity.loadRewardedAd();
                                    }

                                    @Override
                                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                        // The reward is sent with an empty string rather than with
                                        // rewardItem's type or amount.
                                        mainActivity.sendAdReward("");
                                    }

                                    @Override
                                    public void onRewardedAdFailedToShow(int i) {
                                        Log.d(TAG, "onRewardedAdFailedToShow() called with: i = [" + i + "]");
                                    }
                                };
                        mainActivity.rewardedAd.show(mainActivity, adCallback);
                    } else {
                        // With nothing to show, a load starts and false is handed back through the
                        // exchanger.
                        mainActivity.loadRewardedAd();
                    }

                    try {
                        exchanger.exchange(isRewardedAdLoaded);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                });

                try {
                    return exchanger.exchange(false);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            case "2":
                mainActivity.runOnUiThread(() -> {
                    mainActivity.showBanner();
                });
                break;
            case "3":
                mainActivity.showInterstitial();
                break;
        }
        return true;
    }

    public static void HideAd(String type) {
        Log.d(TAG, "HideAd() called with: type = [" + type + "]");
        // Only type "2" does anything; "1", "3" and unknown types return without effect.
        switch (type) {
            case "1": {

            }
            break;
            case "2": {
                mainActivity.runOnUiThread(() -> {
                    mainActivity.hideBanner();
                });
            }
            break;
            case "3":
                break;
        }
    }

    /**
     * The JSON string is passed unchanged to IabTools.pay; a JSONException is only printed and
     * nothing is sent back to the script.
     */
    public static void AsyncRecharge(String json) {
        Log.d(TAG, "AsyncRecharge() called with: json = [" + json + "]");
        try {
            mainActivity.iabTools.pay(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each top-level key becomes a Bundle string entry read with getString; malformed JSON is
     * caught and the event is not logged.
     */
    public static void LogEvent(String eventName, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle bundle = new Bundle();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                bundle.putString(next, jsonObject.getString(next));
            }
            mainActivity.firebaseAnalytics.logEvent(eventName, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void LogClearRoom(String json) {
        // Fixed event name used for the clear_room event; the JSON is handled the same way as in
        // LogEvent.
        LogEvent("clear_room", json);
    }

    public static void Review() {
        Log.d(TAG, "Review() called");

        // The review flow launches only when requestReviewFlow succeeds; a failed request is
        // dropped and nothing reaches the caller.
        ReviewManager manager = ReviewManagerFactory.create(mainActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(mainActivity, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    Log.d(TAG, "task1 " + task1.isSuccessful());
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                });
            }
        });
    }

    /**
     * Returns true at the first network reported as CONNECTED, logging each entry's state and type
     * name as it goes; a null manager, a null array or an empty array all give false.
     */
    public static boolean IsNetworkAvailable() {
        /** 获取手机连接服务管理器 */
        ConnectivityManager cm = (ConnectivityManager) mainActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            /** 如果手机连接管理器不为空则获取所有网络管理器状态 */
            /** 注意：该方法需要加上此权限 android.permission.ACCESS_NETWORK_STATE */
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            /** 如果当前手机连接管理器不为空 */
            if (infos != null) {
                /** 遍历所有网络状态，此处可根据项目需求修改判断 */
                for (int i = 0; i < infos.length; i++) {
                    System.out.println(i + "===状态===" + infos[i].getState());
                    System.out.println(i + "===类型===" + infos[i].getTypeName());
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing results go first to the IabTools helper; the superclass sees the result only
        // when a helper exists and does not handle it.
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (iabTools.mHelper == null) {
            // no billing helper, nothing to handle
        } else if (!iabTools.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Escaping backslashes first keeps the later quote and newline escapes intact; for example
     * it's becomes it\'s, while a null param is concatenated as the literal text null.
     */
    public void send(String method, String param) {
        // escape the parameter so it stays inside the single-quoted JS string literal
        String escaped = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // evalString runs on the GL thread, so send can be called safely from UI, billing or ad
        // callback threads.
        runOnGLThread(() -> {
            Log.d(TAG, "send() called with: method = [" + method + "], param = [" + param + "]");
            Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit('" + method + "', '" + escaped + "')");
        });
    }

    public void send(String method) {
        runOnGLThread(() -> {
            Log.d(TAG, "send() called with: method = [" + method + "]");
            Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit('" + method + "')");
        });
    }

    /**
     * Forwards payment data as the onFinishPay event argument, escaped by send.
     */
    public void sendFinishPay(String data) {
        send("onFinishPay", data);
    }

    public void sendAdDisplayed() {
        send("onAdDisplayed");
    }

    public void sendAdClicked() {
        send("onAdClicked");
    }

    public void sendAdClosed() {
        send("onAdClosed");
    }

    /**
     * Emits onAdReward with the given data; ShowAd always passes an empty string.
     */
    public void sendAdReward(String data) {
        send("onAdReward", data);
    }
}
