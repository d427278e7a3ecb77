/*
 * Shows a screen whose single button sends the user to the system's wireless-display or cast
 * settings, with an optional banner ad above it. onCreate reads three ad settings from the default
 * shared preferences. It builds a banner sized by getAdSize only when "AdShow" contains "yes";
 * otherwise it hides the container. The button calls mirrror, which tries three settings actions
 * in turn and shows a toast if none of them can be started.
 */
package com.tv.roku.castapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tv.roku.castapp.incude.Utils;

import fi.iki.elonen.SimpleWebServer;

public class MirrorActivity extends AppCompatActivity {

    private SharedPreferences myPreferences;
    private String SBannerAd,SAdShow,SNativeAdvanceAd;

    private ImageView BackList;

    private ImageView BtnPre, BtnRewind, BtnPP, BtnFF, BtnNext, BtnStop,CastImageView;
    private SimpleWebServer server = null;
    private Vibrator vibrator;
    String aip, ip;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);

        Utils.sendEvent("Mirror");
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        myPreferences = PreferenceManager.getDefaultSharedPreferences(MirrorActivity.this);
        SAdShow = myPreferences.getString("AdShow", "unknown");
        SNativeAdvanceAd = myPreferences.getString("NativeAdvanceAd", "unknown");
        SBannerAd = myPreferences.getString("BannerAd", "unknown");

        final LinearLayout bannerHome = findViewById(R.id.adViewMirrorContainer);
        // The check uses contains rather than equals, so any stored value holding "yes" turns ads
        // on. When the key is absent, the default "unknown" hides the container.
        if (SAdShow.contains("yes")) {
            AdView mAdView = new AdView(this);
            mAdView.setAdUnitId(SBannerAd);
            bannerHome.addView(mAdView);
            AdRequest adRequest2 = new AdRequest.Builder().build();
            // The ads library needs both the unit id and the size set before loadAd is called, so
            // this order must be kept.
            mAdView.setAdSize(getAdSize());
            mAdView.loadAd(adRequest2);
        } else {
            bannerHome.setVisibility(View.GONE);
        }

        Button startmir = findViewById(R.id.StratMirror);
        startmir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mirrror();
            }
        });

        BackList = findViewById(R.id.BackList);
        BackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomBackPressed();
            }
        });


    }

    private void CustomBackPressed() {
        finish();
    }


    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner API takes its width in dp, not pixels. For example, 1080 px at
        // density 2.75 gives 392.7, which the cast truncates to 392 dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    private void mirrror() {
        // startActivity throws when no activity resolves an action. Each catch therefore moves on
        // to the next candidate: the generic wireless-display settings first, then a vendor picker
        // action, then the cast settings.
        try {
            Intent baseIntent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
            startActivity(baseIntent);
        } catch (Exception e) {
            try {
                Intent baseIntent = new Intent("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG");
                startActivity(baseIntent);
            } catch (Exception e1) {
                try {
                    Intent baseIntent = new Intent("android.settings.CAST_SETTINGS");
                    startActivity(baseIntent);
                } catch (Exception e2) {
                    // Reached only when all three startActivity calls have thrown.
                    Toast.makeText(getApplicationContext(), "Device not supported", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
