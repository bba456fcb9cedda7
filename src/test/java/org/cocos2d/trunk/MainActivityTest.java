/*
 * Robolectric tests that start MainActivity over the stubbed engine, ad, billing, review and
 * analytics classes and check its effects through logs. The JS bridge stub logs every script
 * string, the analytics stub every event, and MainActivity writes its own trace under the tag
 * "-----MainActivity". Calls go through onGL, which idles the main looper while it waits, because
 * the ad, billing and review stubs answer only by posting to that looper. goOffline empties the
 * shadowed connectivity, so every ad load answered after it fails.
 */
package org.cocos2d.trunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.cocos2d.utils.IabTools;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by start; tests that need the launch loads to fail call goOffline before start.
     */
    private MainActivity activity;

    private void start() {
        // setup() takes the activity through create, start and resume, so the loads made at launch
        // begin inside this call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the call on the engine's GL thread, as the script does, and lets all it started finish. */
    private <T> T onGL(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // The stub's GL executor has one thread, so calls run one at a time in the order they were
        // queued.
        activity.runOnGLThread(task);
        // The test thread is the main looper's thread, so work the call posts there runs only
        // through idle(); idling while waiting keeps a call that waits on such work from hanging.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        // Runs what the call posted just before it ended, and whatever that posted in turn, since
        // idle() goes on until nothing is due.
        shadowOf(Looper.getMainLooper()).idle();
        // A no-op queued behind what the main-looper callbacks sent back to the GL thread; the
        // executor is first in, first out, so once this is done those sends, such as script emits,
        // have run too.
        FutureTask<Void> glDone = new FutureTask<>(() -> null);
        activity.runOnGLThread(glDone);
        glDone.get();
        // A failure inside the call is rethrown here, wrapped in ExecutionException, and fails the
        // test.
        return task.get();
    }

    private void onGL(Runnable run) throws Exception {
        onGL(() -> {
            run.run();
            return null;
        });
    }

    private static List<String> logs(String tag) {
        // Only the message text, in the order the lines were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static long count(String prefix) {
        // Matches by prefix, so a line counts whatever follows the prefix.
        return logs("-----MainActivity").stream().filter(msg -> msg.startsWith(prefix)).count();
    }

    private static List<String> script() {
        // One entry per evalString call, that is, per emit that reached the script.
        return logs("Cocos2dxJavascriptJavaBridge");
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network every stub ad request is answered as failed.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The network list is cleared as well, so a check that reads either finds nothing
        // connected.
        shadowOf(cm).clearAllNetworks();
    }

    // Launch and the messages to the script

    @Test
    public void launches() {
        start();
        // length() is 0 for a missing file, so this checks the asset was copied and is not empty.
        assertTrue(new File(activity.getFilesDir(), "icon.png").length() > 0);
        // isShown is true only when the container and all its ancestors are visible and attached.
        assertTrue(activity.findViewById(R.id.ad_view_container).isShown());
    }

    @Test
    public void sendEscapesTheParamForTheScript() throws Exception {
        start();
        // The Java literal holds a quote, a backslash and a newline; each comes out escaped, as
        // \', \\ and \n, inside the single-quoted argument.
        activity.send("onTest", "it's a\\b\nc");
        activity.send("onPing");
        // The empty call waits until the GL queue and the main looper have run, so both emits are
        // logged.
        onGL(() -> { });
        assertEquals(List.of("cc.director.emit('onTest', 'it\\'s a\\\\b\\nc')", "cc.director.emit('onPing')"), script());
    }

    // Ads

    @Test
    public void rewardedAdRewardsWhenReadyElseStartsALoad() throws Exception {
        start();
        // Online, the rewarded ad loaded at launch, so ShowAd shows it at once and returns true.
        assertTrue(onGL(() -> MainActivity.ShowAd("1")));
        // The stub's opened, reward and closed callbacks map to these three emits in order; the
        // reward carries an empty param.
        assertEquals(List.of("cc.director.emit('onAdDisplayed')", "cc.director.emit('onAdReward', '')",
                "cc.director.emit('onAdClosed')"), script());
        assertEquals(2, count("onRewardedAdLoaded()"));

        goOffline();
        // The ad reloaded while online is still shown; the new load it starts fails offline.
        onGL(() -> MainActivity.ShowAd("1"));
        assertEquals(1, count("onRewardedAdFailedToLoad()"));
        // Nothing is loaded now, so ShowAd returns false and starts another load, which fails too.
        assertFalse(onGL(() -> MainActivity.ShowAd("1")));
        assertEquals(2, count("onRewardedAdFailedToLoad()"));
    }

    @Test
    public void bannerIsShownAndHidden() throws Exception {
        start();
        ViewGroup container = activity.findViewById(R.id.ad_view_container);
        onGL(() -> MainActivity.ShowAd("2"));
        assertEquals(1, container.getChildCount());
        onGL(() -> {
            // Hiding the rewarded or the interstitial ad leaves the banner in place.
            MainActivity.HideAd("1");
            MainActivity.HideAd("3");
        });
        assertEquals(1, container.getChildCount());
        onGL(() -> MainActivity.HideAd("2"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void bannersReplacedBeforeTheyLoadedAreDestroyed() throws Exception {
        goOffline();
        start();
        onGL(() -> MainActivity.ShowAd("2"));
        onGL(() -> MainActivity.ShowAd("2"));
        // The AdView stub logs once per destroy, so each show destroyed the banner before it
        // although none had loaded.
        assertEquals(2, logs("AdView").size());
    }

    @Test
    public void interstitialShowsWhenLoadedElseLoadsUnlessPending() throws Exception {
        start();
        // Online, the interstitial loaded at launch is shown and the stub closes it at once.
        onGL(() -> MainActivity.ShowAd("3"));
        assertEquals(1, count("onAdClosed()"));
        // One load at launch and one after the close.
        assertEquals(2, count("interstitial onAdLoaded()"));

        goOffline();
        // The ad reloaded online is shown; the load started after it fails.
        onGL(() -> MainActivity.ShowAd("3"));
        assertEquals(1, count("interstitial onAdFailedToLoad()"));
        // on the UI thread both shows run before the first one's load is answered
        MainActivity.ShowAd("3");
        MainActivity.ShowAd("3");
        shadowOf(Looper.getMainLooper()).idle();
        // Two failures, not three: the second show found the first one's load still pending and
        // started none.
        assertEquals(2, count("interstitial onAdFailedToLoad()"));
    }

    @Test
    public void failedLoadsAreRetriedFiveMinutesLaterTwelveTimesInAll() throws Exception {
        // The pool is static and shared by every test, so its queue is emptied before counting.
        ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor) MainActivity.scheduledThreadPool;
        pool.getQueue().clear();
        goOffline();
        start();
        // One retry queued for each load that fails at launch.
        assertEquals(3, pool.getQueue().size());
        // The queue is ordered by delay, so peek gives the soonest retry; time spent by the test
        // is why the lower bound is 290, not 300.
        long delay = ((ScheduledFuture<?>) pool.getQueue().peek()).getDelay(TimeUnit.SECONDS);
        assertTrue(delay > 290 && delay <= 300);

        // With the counter at 11, the next failed load takes the twelfth and last retry.
        activity.reloadTimes.set(11);
        onGL(() -> MainActivity.ShowAd("3"));
        onGL(() -> MainActivity.ShowAd("3"));
        // Of the two failed interstitial loads only the first added a retry: 3 + 1 = 4.
        assertEquals(4, pool.getQueue().size());
    }

    // Purchases

    @Test
    public void rechargeTellsTheScriptTheOrderUnpaid() throws Exception {
        start();
        // The billing stub answers every launched purchase as not paid, so the order comes back
        // with paid false added.
        onGL(() -> MainActivity.AsyncRecharge("{\"productId\":\"coins_100\"}"));
        assertEquals(List.of("cc.director.emit('onFinishPay', '{\"productId\":\"coins_100\",\"paid\":false}')"), script());

        onGL(() -> {
            // One order lacks productId and one is not JSON; neither reaches the script, and onGL
            // returns without an error.
            MainActivity.AsyncRecharge("{}");
            MainActivity.AsyncRecharge("not json");
        });
        assertEquals(1, script().size());
    }

    @Test
    public void paidResultOfThePurchaseReachesTheScript() throws Exception {
        start();
        // Called on the test thread with no idling, so the cancel the stub posted has not run yet.
        MainActivity.AsyncRecharge("{\"productId\":\"coins_100\"}");
        // A result with another request code is not taken by the helper.
        activity.onActivityResult(IabTools.RC_REQUEST + 1, Activity.RESULT_OK, null);
        assertFalse(logs("-----MainActivity").contains("onActivityResult handled by IABUtil."));
        // The matching result pays the order and clears the pending listener, so the cancel posted
        // earlier finds none and does nothing.
        activity.onActivityResult(IabTools.RC_REQUEST, Activity.RESULT_OK, null);
        assertTrue(logs("-----MainActivity").contains("onActivityResult handled by IABUtil."));
        onGL(() -> { });
        assertEquals(List.of("cc.director.emit('onFinishPay', '{\"productId\":\"coins_100\",\"paid\":true}')"), script());
    }

    // Analytics, review and the network check

    @Test
    public void eventsReachAnalyticsWithStringValues() throws Exception {
        start();
        onGL(() -> {
            MainActivity.LogEvent("level_end", "{\"level\":3,\"name\":\"cave\"}");
            // Unreadable JSON sends no event.
            MainActivity.LogEvent("level_end", "{level");
            MainActivity.LogClearRoom("{\"room\":7}");
        });
        List<String> events = logs("FirebaseAnalytics");
        assertEquals(2, events.size());
        // Bundle keys have no fixed order, so the two-parameter event is matched piece by piece.
        assertTrue(events.get(0).startsWith("level_end ") && events.get(0).contains(" level=3")
                && events.get(0).contains(" name=cave"));
        assertEquals("clear_room room=7", events.get(1));
    }

    @Test
    public void reviewFlowIsLaunchedAndEnds() throws Exception {
        start();
        // The stub's review tasks always succeed and call back through the main looper, which onGL
        // idles before returning.
        onGL(MainActivity::Review);
        assertTrue(logs("-----MainActivity").contains("task1 true"));
    }

    @Test
    public void networkIsAvailableOnlyWhenOneIsConnected() {
        start();
        // Robolectric's shadowed connectivity starts with a connected active network.
        assertTrue(MainActivity.IsNetworkAvailable());
        goOffline();
        assertFalse(MainActivity.IsNetworkAvailable());
    }
}
