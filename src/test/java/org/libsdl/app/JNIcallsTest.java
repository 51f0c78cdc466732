/*
 * Robolectric tests that drive the JNIcalls bridge with the same send and get keys the native side
 * uses. Each runs on an app freshly launched by NativeGameExample.Launch, which clears the ad and
 * billing helpers and installs a browser, a store and a share target. The tests then check what
 * the shadows of the activity, alarm and notification managers recorded, or the state of the ad
 * and billing stubs.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The jobs as the native game calls them, on the launched app
@RunWith(RobolectricTestRunner.class)
public class JNIcallsTest {
    SDLActivity activity;

    @Before
    public void launch() throws Exception {
        activity = NativeGameExample.Launch();
    }

    static void send(String key, String value) {
        JNIcalls.ImpJNIcallsSend(key, value);
    }

    static String get(String key) {
        return JNIcalls.ImpJNIcallsGet(key);
    }

    @Test
    public void prefsAreSavedAndLoaded() {
        // On a fresh app no prefs are saved yet, and that reads as an empty string, not null.
        assertEquals("", get("prefs"));
        send("prefs", "level=3");
        assertEquals("level=3", get("prefs"));
    }

    @Test
    public void deviceIdIsTheAndroidId() {
        assertEquals(NativeGameExample.DEVICE_ID, get("device_id"));
    }

    @Test
    public void storeAndWebPagesOpenOnlyWhenAnAppCanOpenThem() {
        // rate_us takes a package name and opens its store page through the market scheme, which
        // the installed store app answers.
        send("rate_us", "candy.cubes.crush");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=candy.cubes.crush", store.getDataString());
        send("open_url", "https://example.com/levels");
        assertEquals("https://example.com/levels", shadowOf(activity).getNextStartedActivity().getDataString());
        // No installed app handles mailto, so no activity is started.
        send("open_url", "mailto:friend@example.com");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void inviteFriendOpensAChooserAroundTheText() {
        send("invite_friend", "Play Candy Cubes Crush with me!");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Invite Friend", chooser.getExtras().get(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Play Candy Cubes Crush with me!", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reminderIsPostedWhenTheAlarmADayAheadGoesOff() {
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // The reminder should be due 24 hours (86,400,000 ms) from now; the delta of 1000 ms
        // allows a second either way.
        long dayAhead = SystemClock.elapsedRealtime() + 24 * 60 * 60 * 1000L;
        assertEquals(dayAhead, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime, 1000);
        // Moving the clock 24 hours fires the alarm, which NotificationPublisher turns into
        // notification 1.
        NativeGameExample.Wait(24);
        Bundle reminder = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1).extras;
        assertEquals("Ready to have Fun?", reminder.get(Notification.EXTRA_TITLE));
        assertEquals("Come play exciting levels!", reminder.get(Notification.EXTRA_TEXT));
    }

    @Test
    public void bannerIsHiddenAfterInitThenShownAndHidden() {
        // This comes before init_ads, when no banner exists yet; the banner that init_ads then
        // builds still starts hidden.
        send("banner_show", "");
        send("init_ads", "");
        View banner = JNIcalls.admobImp.banner;
        assertEquals(SDLActivity.mLayout, banner.getParent());
        assertEquals(View.GONE, banner.getVisibility());
        send("banner_show", "");
        assertEquals(View.VISIBLE, banner.getVisibility());
        send("banner_hide", "");
        assertEquals(View.GONE, banner.getVisibility());
        // 50dp of the default 470dp screen, per mille
        assertEquals("106", get("banner_height"));
    }

    @Test
    public void interstitialIsShownThenLoadedAgainOnRefresh() {
        send("init_ads", "");
        // Showing uses up the loaded interstitial.
        send("interstitial", "");
        assertFalse(JNIcalls.admobImp.mInterstitialAd.isLoaded());
        get("reward_video_watched");
        assertTrue(JNIcalls.admobImp.mInterstitialAd.isLoaded());
    }

    @Test
    public void rewardVideoWatchedIsReportedOnceThenLoadedAgain() {
        send("init_ads", "");
        // The watched flag reads 1 once after a rewarded video and goes back to 0 when read.
        assertEquals("0", get("reward_video_watched"));
        send("reward_video", "");
        assertEquals("1", get("reward_video_watched"));
        assertEquals("0", get("reward_video_watched"));
        // The rewarded video is loaded again after being shown.
        assertTrue(JNIcalls.admobImp.mRewardedVideoAd.isLoaded());
    }

    @Test
    public void purchasesAreKeptOnlyWhenPaidUntilConsumed() {
        // There is no ready billing client yet, so the list is empty.
        assertEquals("", get("get_iap"));
        send("init_ads", "");
        send("buy_iap", "coins_100");
        // The stub cancels every unpaid flow, so nothing is kept.
        assertEquals("", get("get_iap"));
        // From here the stub pays; testPays is static, so it is set back to false at the end of
        // this test.
        BillingClient.testPays = true;
        send("buy_iap", "coins_100");
        send("buy_iap", "no_ads");
        // The order follows the order of purchase.
        assertEquals("coins_100,no_ads", get("get_iap"));
        send("consume_iap", "coins_100");
        assertEquals("no_ads", get("get_iap"));
        // The next launch: nothing is bought before Init, which restores what is owned
        JNIcalls.iapImp = null;
        JNIcalls.OnCreate();
        send("buy_iap", "coins_100");
        // The stub's owned list is static, so no_ads outlives the dropped iapImp and comes back
        // here.
        send("init_ads", "");
        assertEquals("no_ads", get("get_iap"));
        // Consuming no_ads empties the static owned list, so later tests start with nothing owned.
        send("consume_iap", "no_ads");
        BillingClient.testPays = false;
    }
}
