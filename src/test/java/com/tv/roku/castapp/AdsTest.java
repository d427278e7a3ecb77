/*
 * Robolectric tests of how the app stores ad settings and when it asks for ads, each driven by
 * Phone.launch. They check results through the default SharedPreferences, fields of the DataHolder
 * singleton and ShadowLog entries counted by tag. Because those logs build up across launches,
 * counts are taken as differences from a baseline or after clearing the log. AdSettings runs only
 * where a test begins it, and stopAdSettings stops it after that test.
 */
package com.tv.roku.castapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.microsoft.appcenter.AppCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.AdSettings;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private AdSettings adSettings;

    @After
    public void stopAdSettings() {
        if (adSettings != null) {
            adSettings.stop();
        }
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void servedSettingsAreStoredAndReadAndLaterWinOverTheResources() throws Exception {
        Phone.launch();
        // With nothing served, this first launch stores the value from the app's resources.
        assertEquals("placeholder-banner-ad-unit", preferences().getString("BannerAd", null));

        adSettings = AdSettings.begin();
        // Taken just before the second launch, so the elapsed time covers only that launch.
        long start = System.currentTimeMillis();
        Phone.launch();
        assertTrue("the splash polls for an app-open ad first", System.currentTimeMillis() - start > 6000);
        Map<String, String> served = Map.of("AdShow", "yes", "BannerAd", "served-banner-ad-unit",
                "InterstitialAd", "served-interstitial-ad-unit", "OpenAppAd", "served-app-open-ad-unit",
                "NativeAdvanceAd", "served-native-ad-unit", "Privacy", "http://127.0.0.1:8070/privacy");
        for (Map.Entry<String, String> setting : served.entrySet()) {
            assertEquals(setting.getValue(), preferences().getString(setting.getKey(), null));
        }
        // The pacing values DataHolder holds after the served launch.
        assertEquals(2, DataHolder.getInstance().clickthresold);
        assertEquals(30000, DataHolder.getInstance().msecthresold);

        adSettings.stop();
        // AdSettings is stopped, so this launch gets no settings; the values stored by the served
        // launch must still be there.
        Phone.launch();
        assertEquals("served-banner-ad-unit", preferences().getString("BannerAd", null));
        assertEquals(2, DataHolder.getInstance().clickthresold);
    }

    @Test
    public void withAdsOnEachCallWithoutALoadedAdAsksForOneAndCountsItAndWithAdsOffNothing() throws Exception {
        ConnectActivity connect = Phone.launch();
        DataHolder data = DataHolder.getInstance();
        // Baseline: the launch itself may already have logged under this tag, so only the growth
        // is checked.
        int asked = ShadowLog.getLogsForTag("Interstial").size();
        int click = data.click;
        data.showInterstitialAd(connect);
        assertEquals(click + 1, data.click);
        assertEquals("one load and its three retries", asked + 4, ShadowLog.getLogsForTag("Interstial").size());

        preferences().edit().putString("AdShow", "no").commit();
        // commit writes synchronously, so initAd reads AdShow as "no" right away.
        data.initAd();
        asked = ShadowLog.getLogsForTag("Interstial").size();
        data.showInterstitialAd(connect);
        // The click count stays where the first call left it: with ads off the call neither counts
        // nor asks.
        assertEquals(click + 1, data.click);
        assertEquals(asked, ShadowLog.getLogsForTag("Interstial").size());
    }

    @Test
    public void withAdsOnEachScreenAddsItsBannerAndKeepsItsNativeCardAndOtherwiseHidesThem() throws Exception {
        Phone.wifiAt("127.0.0.1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Each screen is built straight from its class with no intent, so these stored values (an
        // empty CastMediaData array, loopback addresses) are the only setup it gets.
        preferences().edit().putString("CastMedia", "Image").putString("CastMediaData", "[]")
                .putString("AIP", "127.0.0.1").putString("RIP", "127.0.0.1").commit();
        // Insertion order keeps the screens built in a fixed order, so a failure names the same
        // screen on every run.
        Map<Class<? extends Activity>, Integer> banners = new LinkedHashMap<>();
        banners.put(CastList.class, R.id.adViewCastListBannerContainer);
        banners.put(FolderDisplayActivity.class, R.id.adViewFolderBannerContainer);
        banners.put(FolderItemDisplayActivity.class, R.id.adViewFolderItemBannerContainer);
        banners.put(CastActivity.class, R.id.adViewCastBannerContainer);
        banners.put(MirrorActivity.class, R.id.adViewMirrorContainer);
        banners.put(RemoteActivity.class, R.id.adViewRemoteBannerContainer);
        banners.put(WebCastActivity.class, R.id.adViewWebCastContainer);
        for (String adShow : new String[] {"yes", "no"}) {
            preferences().edit().putString("AdShow", adShow).commit();
            for (Map.Entry<Class<? extends Activity>, Integer> screen : banners.entrySet()) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.getKey()).setup();
                Activity activity = controller.get();
                ViewGroup banner = activity.findViewById(screen.getValue());
                // Only some layouts have a native card; a null here skips its check.
                View nativeCard = activity.findViewById(R.id.NativeBannerCard);
                String where = screen.getKey().getSimpleName() + " with AdShow " + adShow;
                if (adShow.equals("yes")) {
                    assertTrue(where, banner.getChildAt(0) instanceof AdView);
                    assertEquals(where, View.VISIBLE, banner.getVisibility());
                } else {
                    assertEquals(where, View.GONE, banner.getVisibility());
                }
                if (nativeCard != null) {
                    assertEquals(where, adShow.equals("yes") ? View.VISIBLE : View.GONE, nativeCard.getVisibility());
                }
                // Each screen is torn down before the next one is built.
                controller.pause().stop().destroy();
            }
        }
    }

    @Test
    public void launchingShowsTheAppOpenAdWhichWithNoneLoadedAsksForOneAndWithAdsOffNothing() throws Exception {
        Phone.launch();
        // No app-open ad has loaded, so showing at launch takes the branch that fetches one
        // instead.
        assertFalse(DataHolder.getInstance().avilableAppOpenAd());
        assertEquals(List.of("yes"), messages("YoyoDataHolder"));
        // Both entries come from AppOpenManager's onAdFailedToLoad: one from the fetchAd its
        // constructor runs, one from the fetch showAdIfAvailable starts when none is loaded.
        assertEquals("initAd's load and the one that showing asks for", 2, messages("YoyoAppOpenManager").size());

        preferences().edit().putString("AdShow", "no").commit();
        // ShadowLog keeps entries across launches within a test, so it is cleared to count only
        // the second launch.
        ShadowLog.clear();
        Phone.launch();
        assertEquals(List.of("no"), messages("YoyoDataHolder"));
        assertEquals("initAd's load alone", 1, messages("YoyoAppOpenManager").size());
    }

    /**
     * Messages in the order they were logged.
     */
    private static List<String> messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void eachScreensEventReachesAnalytics() throws Exception {
        // VERBOSE makes App Center log the persistence lines the wait below filters on;
        // Phone.wifiAt has turned its network requests off, so events stay stored on the phone.
        AppCenter.setLogLevel(Log.VERBOSE);
        Phone.launch();
        Phone.waitFor("the Splash and Discovery events", () -> ShadowLog.getLogsForTag("AppCenter").stream()
                .filter(log -> log.msg.startsWith("Stored a log to the Persistence database for log type event")).count() >= 2);
    }
}
