/*
 * Application subclass that keeps the single app-wide instance, reached through getInstance, and
 * the ad and channel state that activities share. onCreate initializes Mobile Ads, default
 * preferences and App Center analytics and crash reporting. initAd, called later, seeds ad
 * preferences from string resources on first run, reads the show thresholds, loads an interstitial
 * and creates the AppOpenManager. showInterstitialAd spaces out shows by a call count and by
 * elapsed time since the last dismissal. channel holds an id string that ConnectActivity may
 * overwrite.
 */
package com.tv.roku.castapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.Date;

public class DataHolder extends Application {
    private static final String TAG = "YoyoDataHolder";

    /**
     * Set in onCreate, which Android runs before any activity is created, so activities can rely
     * on getInstance.
     */
    static DataHolder instance;
    private SharedPreferences myPreferences;
    private SharedPreferences.Editor myEditor;
    public InterstitialAd mInterstitialAd;
    /**
     * Counts consecutive failed interstitial loads so retries stop after three.
     */
    private int LoadCounter = 0;
    private String SInterstitialAd;
    private String SAdShow = "unknown";
    /**
     * Millisecond timestamps from Date.getTime, plus the minimum gap between the last dismissal
     * and the next show.
     */
    public long msecprevious = 0,mseccurrent = 0,msecthresold = 10000;
    /**
     * Counts showInterstitialAd calls since the last dismissal; a show needs at least
     * clickthresold of them.
     */
    public int click=0, clickthresold = 1;

    /**
     * Null until initAd runs. avilableAppOpenAd dereferences it directly, so initAd must come
     * first.
     */
    private static AppOpenManager appOpenManager;

 	public String channel = "713557";

    public static DataHolder getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The completion listener is empty; nothing waits for initialization before loading ads.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        myEditor = myPreferences.edit();  
        AppCenter.start(this, "YOUR_APPCENTER_APP_SECRET",
                Analytics.class, Crashes.class);
    }

    public void initAd() {
        SAdShow = myPreferences.getString("AdShow", "unknown");

        // "unknown" means AdShow was never stored, so every ad key and both thresholds are written
        // once. Later runs keep the stored values.
        if (SAdShow.equals("unknown")) {
            myEditor.putString("BannerAd", getResources().getString(R.string.BannerAd));
            myEditor.putString("InterstitialAd", getResources().getString(R.string.InterstitialAd));
            myEditor.putString("OpenAppAd", getResources().getString(R.string.OpenAppAd));
            myEditor.putString("NativeAdvanceAd", getResources().getString(R.string.NativeAdvanceAd));
            myEditor.putString("Privacy", getResources().getString(R.string.Privacy));
            myEditor.putString("AdShow", getResources().getString(R.string.AdShow));
            myEditor.putInt("ClickThresold", 1);
            myEditor.putInt("TimeThresold", 10000);
            
            myEditor.commit();
        }
        
        SAdShow = myPreferences.getString("AdShow", "unknown");
        SInterstitialAd = myPreferences.getString("InterstitialAd", "unknown");
        // Right after seeding, both threshold keys exist, so these fallback values apply only if
        // AdShow was stored without them.
        msecthresold = myPreferences.getInt("TimeThresold", 1);
        clickthresold = myPreferences.getInt("ClickThresold", 10000);
        if (SAdShow.contains("yes")) {
            requestNewInterstitial();
        }

        // A new AppOpenManager is created on every initAd call.
        appOpenManager = new AppOpenManager(this);

    }

    public boolean avilableAppOpenAd() {
        return appOpenManager.isAdAvailable();
    }

    public void showAppOpenAd() {
        if (SAdShow.contains("yes")) {
            appOpenManager.showAdIfAvailable();
        Log.d(TAG, "yes");
        }
        else {
        Log.d(TAG, "no");
        }

    }

    public void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // On success it stores the ad, resets the counter and installs the show callbacks. On
        // failure it retries while LoadCounter is below 3: 0→1→2→3, so four attempts in a row at
        // most, then the counter resets.
        InterstitialAd.load(this, SInterstitialAd, adRequest, new
                InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.d("Interstial", "onAdLoaded " + "Loaded");
                        LoadCounter = 0;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                // Dismissal records when the previous show happened and resets
                                // click. The next show then needs clickthresold more calls and a
                                // gap longer than msecthresold.
                                msecprevious = mseccurrent;
                                Date d = new Date();
                                mseccurrent = d.getTime();
                                click = 0;

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // The reference is cleared once shown, so the same ad is never
                                // shown twice; showInterstitialAd requests a new one.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                        Log.d("Interstial", "onAdFailedToLoad " + "= " + LoadCounter + loadAdError);
                        if (LoadCounter < 3) {
                            LoadCounter++;
                            requestNewInterstitial();
                        } else {
                            LoadCounter = 0;
                        }
                    }
                });
    }

    /**
     * Does nothing with ads off. With clickthresold 1 and msecthresold 10000, the first call only
     * raises click to 1. The next call shows the ad if more than 10 s have passed since
     * msecprevious, which starts at 0. With no loaded ad, each call requests one and still counts
     * a click. c must be an Activity.
     */
    public void showInterstitialAd(Context c) {
        if (SAdShow.contains("yes")) {
            if (mInterstitialAd != null) {
                Date dd = new Date();
                long msecdiff;
                // mseccurrent is overwritten on every call with a loaded ad, even when nothing is
                // shown.
                mseccurrent = dd.getTime();
                System.out.println("Milli Seconds: diff " +  click);
                System.out.println("Milli Seconds: diff " +  clickthresold);
                System.out.println("Milli Seconds: diff " +  msecthresold);                
                if (click >= clickthresold) {
                    msecdiff = mseccurrent - msecprevious;
                    System.out.println("Milli Seconds: diff " + msecdiff);
                    if (msecdiff > msecthresold) {
                        mInterstitialAd.show((Activity) c);
                        requestNewInterstitial();
                    }  
                } else {
                    click++;
                }  
            } else {
               requestNewInterstitial();
               click++;
            }
        }
    }


public String getChannel() {
        return channel;
}

/**
 * Called from ConnectActivity's request thread when the install request replies 503 or 401.
 */
public void setChannel(String c) {
     channel = c;
}

}
