/*
 * Static bridge between native game code and Android. ImpJNIcallsSend dispatches fire-and-forget
 * commands by string key onto the UI thread. ImpJNIcallsGet runs a query on the UI thread and
 * blocks the caller until a string comes back. OnCreate must run first to create the AdmobImp and
 * IAPimp holders, while ads and purchases start only when "init_ads" is sent. The class also saves
 * a single preferences string, opens URLs and the share sheet, exits the app, and schedules a
 * daily reminder notification through AlarmManager.
 */
package org.libsdl.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import candy.cubes.crush.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class JNIcalls {


    /**
     * Created once by OnCreate; the ad helpers below return a default or do nothing while it is
     * null.
     */
    static AdmobImp admobImp=null;

    static IAPimp iapImp=null;


    /**
     * Also reschedules the reminder notification on every call, which pushes the pending reminder
     * a full day ahead.
     */
    public static void OnCreate()
    {
        if(admobImp==null)
        {
            admobImp = new AdmobImp();
        }

        if(iapImp==null)
        {
            iapImp = new IAPimp();
        }

        SendNotification();
    }
    /**
     * Returns at once; the command runs later on the UI thread, because views and ad objects must
     * be touched there. Unmatched keys are ignored.
     */
    public static void ImpJNIcallsSend(final String key, final String value){
        SDLActivity.mSingleton.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(key.equals("prefs")){
                    SavePrefs(value);
                }else if(key.equals("rate_us")){
                    // The value is treated as an application package id and turned into a store
                    // details link.
                    OpenWebPage("market://details?id="+value);
                }else if(key.equals("exit_game")){
                    CloseApp();
                }else if(key.equals("invite_friend")){
                    Share(value);
                }else if(key.equals("open_url")){
                    OpenWebPage(value);
                }else if(key.equals("notification")){
                    SendNotification();
                }
                else if(key.equals("init_ads")){
                    // A single "init_ads" command starts both the ads and in-app purchases.
                    InitAds();
                    InitIAP();
                }else if(key.equals("interstitial")){
                    ShowInterstitial();
                }
                else if(key.equals("reward_video")){
                    ShowReward();
                }
                else if(key.equals("banner_show"))
                {
                    ShowBanner();
                }
                else if(key.equals("banner_hide"))
                {
                    HideBanner();
                }
                else if(key.equals("buy_iap"))
                {
                    BuyIap(value);
                }else if(key.equals("consume_iap"))
                {
                    ConsumeIap(value);
                }
            }
        });
    }
    /**
     * Wraps the lookup in a FutureTask, runs it on the UI thread and waits on get(). An
     * interruption or an exception in the lookup is printed and yields null, as does an unmatched
     * key.
     */
    public static String ImpJNIcallsGet(final String key){
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if(key.equals("prefs")){
                    return GetPrefs();
                }else if(key.equals("device_id")){
                    return GetDeviceID();
                }else if(key.equals("reward_video_watched")){
                    // Polling this key also drives ad reloads, because GetRewardUser calls
                    // RefreshAds.
                    return GetRewardUser();
                }
                else if(key.equals("banner_height"))
                {
                    return GetBannerHeight();
                }
                else if(key.equals("get_iap"))
                {
                    return GetIap();
                }


                return null;
            }
        });
        SDLActivity.mSingleton.runOnUiThread(task);
        String result=null;
        try {
            result = task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return result;
    }

    static String GetDeviceID(){
        return Settings.Secure.getString(SDLActivity.mSingleton.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String GetPrefs(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SDLActivity.mSingleton);
        // All saved state is one string under the key "gd1"; it reads as empty before anything has
        // been saved.
        return prefs.getString("gd1", "");
    }

    static void SavePrefs(String data){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SDLActivity.mSingleton);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gd1", data);
        // apply writes asynchronously, while commit on older API levels blocks the UI thread until
        // the write finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    static void OpenWebPage(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // Skipping the launch when no activity resolves the intent avoids an
        // ActivityNotFoundException.
        if (intent.resolveActivity(SDLActivity.mSingleton.getPackageManager()) != null) {
            SDLActivity.mSingleton.startActivity(intent);
        }
    }

    static void Share(String description){
        Intent sendIntent = new Intent();
        sendIntent.setType("text/plain");
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, description);
        if (sendIntent.resolveActivity(SDLActivity.mSingleton.getPackageManager()) != null) {
            Intent chooser = Intent.createChooser(sendIntent, "Invite Friend");
            SDLActivity.mSingleton.startActivity(chooser);
        }
    }

    static void CloseApp(){
        // The task is moved to the background before the process is killed.
        SDLActivity.mSingleton.moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    // Schedules a reminder notification one day from now
    static void SendNotification()
    {
        // Tapping the notification brings the existing SDLActivity to the front with the
        // app_notification extra set.
        Intent notificationIntent = new Intent(SDLActivity.mSingleton, SDLActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        notificationIntent.putExtra("app_notification",true);
        PendingIntent intent = PendingIntent.getActivity(SDLActivity.mSingleton, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Android O and newer require a channel for the notification; creating channel "0" again
        // with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager)SDLActivity.mSingleton.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("0",
                    "Channel name",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Channel description");
            mNotificationManager.createNotificationChannel(channel);
        }


        Notification notification = new NotificationCompat.Builder(SDLActivity.mSingleton, "0")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Ready to have Fun?")
                .setContentText("Come play exciting levels!")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();

        // The prebuilt notification travels inside the broadcast intent, and NotificationPublisher
        // posts it with id 1 when the alarm fires.
        Intent alarmIntent = new Intent(SDLActivity.mSingleton, NotificationPublisher.class);
        alarmIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, 1);
        alarmIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call replaces
        // the earlier alarm and only one reminder is pending.
        PendingIntent pending = PendingIntent.getBroadcast(SDLActivity.mSingleton,
                0,
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Uses elapsed time since boot plus 86,400,000 ms, and the WAKEUP type fires the alarm
        // even if the device is asleep.
        long futureInMillis = SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY;
        AlarmManager alarmManager = (AlarmManager)SDLActivity.mSingleton.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pending);
    }

    //admob
    static void InitAds()
    {
        if(admobImp!=null)
        {
            admobImp.Init();
        }
    }


    /**
     * Its only caller here is GetRewardUser, so ad reloads advance only as often as the native
     * side polls the reward flag.
     */
    static void RefreshAds()
    {
        if(admobImp != null)
        admobImp.JNIRefreshCall();
    }

    static String GetBannerHeight()
    {
        if(admobImp==null)return "0";
        return admobImp.GetBannerHeight();
    }

    /**
     * Returns the reward flag as "1" or "0" and clears it, so one reward is reported once: after a
     * reward the first poll gives "1" and later polls give "0".
     */
    static String GetRewardUser()
    {
        RefreshAds();

        if(admobImp==null)return "0";
        String return_string = "0";
        if(admobImp.reward_video_watched)return_string="1";
        admobImp.reward_video_watched = false;
        return return_string;
    }

    static void ShowBanner()
    {
        if(admobImp==null)return;
        admobImp.ShowBanner();

    }

    static void HideBanner()
    {
        if(admobImp==null)return;
        admobImp.HideBanner();
    }

    static void ShowInterstitial()
    {
        if(admobImp==null)return;
        admobImp.ShowInterstitial();
    }

    static void ShowReward()
    {
        if(admobImp==null)return;
        admobImp.ShowRewardVideo();
    }

    //iap
    static void InitIAP()
    {
        if(iapImp!=null)
        {
            iapImp.Init();
        }
    }

    /**
     * Forwards the product id to IAPimp, which handles the purchase flow.
     */
    static void BuyIap(String sku )
    {
        iapImp.BuyIAP(sku);
    }

    static void ConsumeIap(String sku)
    {
        iapImp.ConsumeIap(sku);
    }

    /**
     * Returns whatever string IAPimp reports for purchases, passed through unchanged.
     */
    static String GetIap()
    {
        return  iapImp.GetIap();
    }
}
