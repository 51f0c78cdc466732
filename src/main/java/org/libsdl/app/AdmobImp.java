/*
 * Wraps the Google Mobile Ads banner, interstitial and rewarded video for the SDL activity. Init
 * creates each ad once and requests its first load. Ad callbacks never reload directly; they only
 * set refresh flags, and JNIRefreshCall turns those flags into new load requests. Every tenth call
 * it also flags any interstitial or rewarded video that is not loaded. A granted reward is kept in
 * reward_video_watched until the caller reads and clears it, and every method relies on
 * SDLActivity.mSingleton already existing.
 */
package org.libsdl.app;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobImp implements RewardedVideoAdListener {
    AdView banner=null;
    InterstitialAd mInterstitialAd=null;
    RewardedVideoAd mRewardedVideoAd=null;
    /**
     * Counts JNIRefreshCall invocations so the not-loaded check runs only on every tenth call.
     */
    int auto_check_refresh_count=0;
    /**
     * Refresh flags are set by listener callbacks or the periodic check and cleared by the
     * matching Load method right after it sends a request.
     */
    boolean refresh_interstitial=false;
    boolean refresh_reward_video=false;
    /**
     * Stays true after a reward until JNIcalls.GetRewardUser reads it and resets it.
     */
    boolean reward_video_watched=false;


    /**
     * Each Init step returns early if its ad already exists, so calling Init again does not create
     * duplicate views or listeners.
     */
    void Init()
    {
        MobileAds.initialize(SDLActivity.mSingleton, "YOUR_ADMOB_APP_ID");
        InitBanner();
        InitInterstitial();

        InitRewardVideo();
    }

    // Banner height as a per-mille fraction of the screen height
    String GetBannerHeight()
    {

        int bannerHeight = AdSize.SMART_BANNER.getHeightInPixels(SDLActivity.mSingleton);
        DisplayMetrics metrics = new DisplayMetrics();
        SDLActivity.mSingleton.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Truncates to an int; e.g. a 150 px banner on a 1920 px screen gives 150/1920*1000 =
        // 78.125, returned as "78".
        return Integer.toString((int)((double)bannerHeight/metrics.heightPixels*1000));
    }

    void JNIRefreshCall()
    {
        auto_check_refresh_count = auto_check_refresh_count + 1;
        // Calls 10, 20, 30 and so on also flag ads that are still unloaded, so a stalled request
        // is retried even when no callback fired.
        if(auto_check_refresh_count%10 == 0)
        {
            if(mInterstitialAd!=null&& !mInterstitialAd.isLoaded())
            {

                refresh_interstitial = true;
            }
            if(mRewardedVideoAd!=null&& !mRewardedVideoAd.isLoaded())
            {

                refresh_reward_video = true;
            }
        }

        // Flags set by listeners since the last call are handled here too, so reloads happen only
        // when this method is polled.
        if(mInterstitialAd!=null && refresh_interstitial) {
            LoadInterstitial();
        }
        if(mRewardedVideoAd!=null && refresh_reward_video) {
            LoadRewardVideo();
        }
    }

    void InitBanner()
    {
        if(banner!=null)return;

        banner = new AdView(SDLActivity.mSingleton);
        banner.setBackgroundColor(Color.TRANSPARENT);
        // Place the banner at the bottom center of the SDL layout

        RelativeLayout.LayoutParams lParams= new
                RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lParams.addRule(RelativeLayout.CENTER_HORIZONTAL );
        // The banner is attached to the SDL layout before loading, anchored at the bottom center
        // by the rules above.
        SDLActivity.mLayout.addView(banner, lParams);
        banner.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        banner.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        banner.loadAd(adRequest);

        // The banner starts hidden and paused; its load request is already sent, and it appears
        // only when ShowBanner is called.
        HideBanner();
    }

    void ShowBanner()
    {
        if(banner==null)return;
        // Resume pairs with the pause in HideBanner, so a hidden banner does not keep refreshing.
        banner.resume();
        banner.setVisibility(View.VISIBLE);
    }

    void HideBanner()
    {
        if(banner==null)return;
        banner.pause();
        banner.setVisibility(View.GONE);
    }

    void InitInterstitial()
    {

        if ( mInterstitialAd != null)return;
        mInterstitialAd = new InterstitialAd(SDLActivity.mSingleton);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Failure and close both set refresh_interstitial, so the next JNIRefreshCall requests a
        // fresh interstitial; a shown interstitial cannot be shown again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int error_code) {
                // Code to be executed when an ad request fails.
                refresh_interstitial = true;
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                refresh_interstitial = true;
            }
        });
        LoadInterstitial();

    }

    void LoadInterstitial()
    {
        if(mInterstitialAd==null)return;

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // The flag is cleared as soon as the request is sent, not on success; a failed load sets
        // it again through onAdFailedToLoad.
        refresh_interstitial = false;
    }

    void ShowInterstitial()
    {

        // If the ad is not loaded yet, the request to show it is dropped, not queued.
        if(mInterstitialAd!=null &&mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    void InitRewardVideo()
    {
        if ( mRewardedVideoAd != null)return;
        // The rewarded video object is a shared instance from MobileAds, with this class as its
        // listener.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(SDLActivity.mSingleton);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        LoadRewardVideo();

    }

    void LoadRewardVideo()
    {
        if(mRewardedVideoAd ==null)return;
        mRewardedVideoAd.loadAd("YOUR_REWARDED_VIDEO_AD_UNIT_ID",
                new AdRequest.Builder().build());
        refresh_reward_video =false;
    }

    void ShowRewardVideo()
    {
        if(mRewardedVideoAd !=null &&mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }


    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Code to be executed when the rewarded video ad is closed.
        refresh_reward_video = true;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Give reward to user
        reward_video_watched = true;
        // Requests a new video after a reward, because a watched video cannot be replayed.
        refresh_reward_video = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int error_code) {
        refresh_reward_video = true;
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Completion also flags a reload, in the same way as closing or failing.
        refresh_reward_video = true;
    }
}
