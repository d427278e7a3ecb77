/*
 * Lets the user choose to cast images, video or music. Each choice stores the kind under
 * "CastMedia" in default SharedPreferences, opens FolderDisplayActivity and asks DataHolder to
 * show an interstitial; CastActivity later reads that value to pick its cast branch. onCreate also
 * shows an adaptive banner and loads a native ad when the AdShow preference contains "yes", and
 * otherwise hides both containers.
 */
package com.tv.roku.castapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.tv.roku.castapp.incude.Utils;

public class CastList extends AppCompatActivity{
    private Context context;
    private String SAdShow,SNativeAdvanceAd,SBannerAd;

    private LinearLayout mainCastImage,mainCastVideo,mainCastMusic;
    private ImageView BackList;

    private SharedPreferences myPreferences;
    private SharedPreferences.Editor myEditor;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_castlist);
        context = this;
        Utils.sendEvent("CastList");

        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        myEditor = myPreferences.edit();

        mainCastImage = findViewById(R.id.mainCastImage);
        mainCastImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myEditor.putString("CastMedia", "Image");
                // commit writes synchronously, so the value is stored before the next screen
                // starts and can read it; the video and music handlers do the same.
                myEditor.commit();
                Intent castList = new Intent(CastList.this, FolderDisplayActivity.class);
                startActivity(castList);
                // Requested right after startActivity, with this activity passed as the context.
                DataHolder.getInstance().showInterstitialAd(context);
            }
        });
        mainCastVideo = findViewById(R.id.mainCastVideo);
        mainCastVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myEditor.putString("CastMedia", "Video");
                myEditor.commit();
                Intent castList = new Intent(CastList.this, FolderDisplayActivity.class);
                startActivity(castList);
                DataHolder.getInstance().showInterstitialAd(context);
            }
        });
        mainCastMusic = findViewById(R.id.mainCastMusic);
        mainCastMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myEditor.putString("CastMedia", "Music");
                myEditor.commit();
                Intent castList = new Intent(CastList.this, FolderDisplayActivity.class);
                startActivity(castList);
                DataHolder.getInstance().showInterstitialAd(context);
            }
        });

        BackList = findViewById(R.id.BackList);
        BackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomBackPressed();
            }
        });

        // Each ad setting reads "unknown" when absent, and "unknown" does not contain "yes", so
        // ads stay off until a value is stored.
        SAdShow = myPreferences.getString("AdShow", "unknown");
        SNativeAdvanceAd = myPreferences.getString("NativeAdvanceAd", "unknown");
        SBannerAd = myPreferences.getString("BannerAd", "unknown");

        LinearLayout adContainerView = findViewById(R.id.adViewCastListBannerContainer);
        if(SAdShow.contains("yes")){
            AdView adView = new AdView(this);
            adView.setAdUnitId(SBannerAd);
            adContainerView.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // Set the adaptive ad size on the ad view.
            AdSize adSize =  getAdSize();
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }else{
            adContainerView.setVisibility(View.GONE);
        }

        loadNativeBanner();
    }
    /**
     * Same pixel-to-dp conversion as in CastActivity, e.g. 720 px at density 2.0 gives a 360-wide
     * adaptive banner.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Requests a native ad with the stored unit id; when it loads, the listener fills the
     * NativeBannerCastList template using default styles. With ads off, the whole NativeBannerCard
     * is hidden instead.
     */
    private void loadNativeBanner(){
        if(SAdShow.contains("yes")){
            AdLoader.Builder builder = new AdLoader.Builder(this, SNativeAdvanceAd)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                        TemplateView template = findViewById(R.id.NativeBannerCastList);
                        template.setStyles(styles);
                        template.setNativeAd(nativeAd);
                    }
                });
                AdLoader adLoader = builder.build();
                adLoader.loadAd(new AdRequest.Builder().build());
        }else {
            LinearLayout NativeBannerCard = findViewById(R.id.NativeBannerCard);
            NativeBannerCard.setVisibility(View.GONE);
        }
    }
    /**
     * Closes this screen, returning to the activity below it on the back stack.
     */
    private void CustomBackPressed(){
        this.finish();
    }
}
