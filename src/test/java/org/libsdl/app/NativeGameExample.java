/*
 * Gives the tests a simulated device and launch (Launch, Install, Wait) and, as a test of its own,
 * a script runner. For each call in the script it prints the call and acts on it. Then it drains
 * and prints every activity started since, prints each notification not printed before, and
 * reports whether the banner is visible.
 */
package org.libsdl.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

// Plays the native game's part: runs the calls in -Dcalls ("send KEY VALUE", "get KEY", "wait HOURS",
// split by ';') on the launched app and prints what the device shows after each.
@RunWith(RobolectricTestRunner.class)
public class NativeGameExample {
    /**
     * Launch stores this as the ANDROID_ID, and deviceIdIsTheAndroidId expects get("device_id") to
     * return it.
     */
    static final String DEVICE_ID = "5f3c9a2b71d04e68";
    /**
     * Notifications already printed, so each one is reported once across all calls.
     */
    List<Notification> printed = new ArrayList<Notification>();

    @Test
    public void run() throws Exception {
        SDLActivity activity = Launch();
        // Spaces around each ';' are dropped, so "get prefs ; wait 24" gives "get prefs" and "wait
        // 24". With no -Dcalls the single call is empty and matches no verb.
        for(String call : System.getProperty("calls", "").trim().split(" *; *"))
        {
            // The limit of 3 keeps spaces in the value: "send invite_friend Play with me" sends
            // "Play with me". A send with no value sends an empty string.
            String[] words = call.split(" ", 3);
            System.out.println("> " + call);
            if(words[0].equals("send"))JNIcalls.ImpJNIcallsSend(words[1], words.length > 2 ? words[2] : "");
            if(words[0].equals("get"))System.out.println("  \"" + JNIcalls.ImpJNIcallsGet(words[1]) + "\"");
            if(words[0].equals("wait"))Wait(Long.parseLong(words[1]));
            Intent started;
            // Pops every started activity; a chooser is printed together with the intent it wraps.
            while((started = shadowOf(activity).getNextStartedActivity()) != null)
            {
                Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("  activity started: " + started.toUri(0) + (inner == null ? "" : " around " + inner.toUri(0)));
            }
            NotificationManager notifications = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            for(Notification notification : shadowOf(notifications).getAllNotifications())
            {
                if(printed.contains(notification))continue;
                printed.add(notification);
                System.out.println("  notification posted: " + notification.extras.get(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.get(Notification.EXTRA_TEXT));
            }
            // The banner is null until init_ads has built it, and that prints false.
            View banner = JNIcalls.admobImp.banner;
            System.out.println("  banner shown: " + (banner != null && banner.getVisibility() == View.VISIBLE));
        }
    }

    // The device: a browser, a store app, an app that takes shared text, a device id; then the app is launched
    static SDLActivity Launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric resolves intents only against activities registered here, so these three
        // give the store, web and share calls a handler; mailto gets none.
        Install(context, "com.android.browser", new IntentFilter(Intent.ACTION_VIEW), "http", "https");
        Install(context, "com.android.vending", new IntentFilter(Intent.ACTION_VIEW), "market");
        Install(context, "com.android.messaging", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Alarms then fire as the main looper's clock moves on, which Wait relies on.
        ShadowAlarmManager.setAutoSchedule(true);
        // Clears the static helpers so each launch builds them again, as a new process would.
        JNIcalls.admobImp = null;
        JNIcalls.iapImp = null;
        // setup takes the activity through create, start and resume, so SDLActivity.onCreate runs
        // and calls JNIcalls.OnCreate.
        return Robolectric.buildActivity(SDLActivity.class).setup().get();
    }

    static void Install(Context context, String packageName, IntentFilter filter, String... schemes) throws Exception
    {
        for(String scheme : schemes)filter.addDataScheme(scheme);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        // Android adds CATEGORY_DEFAULT to implicit intents passed to startActivity, so a filter
        // without it would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    // Moves the device's clock on: the alarms then due go off
    static void Wait(long hours)
    {
        // Runs every task and alarm due within the given hours while advancing the clock; Wait(24)
        // fires the reminder set a day ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(hours));
    }
}
