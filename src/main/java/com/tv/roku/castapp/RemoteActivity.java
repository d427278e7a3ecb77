/*
 * Turns a grid of buttons into HTTP POST key presses sent to port 8060 of the host stored under
 * "RIP" in the default shared preferences. onCreate reads that host once, sets up the banner and
 * native ads when "AdShow" contains "yes", and registers the activity as click listener for each
 * remote button. onClick maps each button id to a key name and passes it to btnPress. The keyboard
 * button instead opens a dialog whose text is sent one character at a time as literal key presses.
 * Every request runs on a new thread, and network errors are ignored.
 */
package com.tv.roku.castapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.tv.roku.castapp.incude.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences myPreferences;
    private String SBannerAd,SAdShow,SNativeAdvanceAd;

    private ImageView BackList;
    private ImageButton btnPower;
    private ImageButton btnAvTv;
    private ImageButton btnBack;
    private ImageButton btnKeyboard;
    private ImageButton btnHome;
    private ImageButton btnInfo;
    private ImageButton btnArrowUp;
    private ImageButton btnArrowLeft;
    private ImageButton btnArrowRight;
    private ImageButton btnArrowBottom;
    private ImageButton btnOk;
    private ImageButton btnMute;
    private ImageButton btnSync;
    private ImageButton btnVolUp;
    private ImageButton btnVolDown;
    private ImageButton btnChUp;
    private ImageButton btnChDown;
    private ImageButton btnHdmi1;
    private ImageButton btnHdmi2;
    private ImageButton btnHdmi3;
    private ImageButton btnHdmi4;
    private ImageButton btnTunder;
    private ImageButton btnRev;
    private ImageButton btnPlayPause;
    private ImageButton btnFor;

    /**
     * Used from the worker threads to give a 5 ms haptic tap for each key sent.
     */
    private Vibrator vibrator;
    /**
     * Read once in onCreate. If the preference is missing it holds "unknown", so requests target
     * host "unknown", and any IOException they raise is swallowed.
     */
    private String ip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);

        Utils.sendEvent("Remote");
        myPreferences = PreferenceManager.getDefaultSharedPreferences(RemoteActivity.this);
        // Read only here, so a host saved after this activity is created is not used until the
        // activity is created again.
        ip = myPreferences.getString("RIP", "unknown");

        BackList = findViewById(R.id.BackList);
        BackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomBackPressed();
            }
        });

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        SAdShow = myPreferences.getString("AdShow", "unknown");
        SNativeAdvanceAd = myPreferences.getString("NativeAdvanceAd", "unknown");
        SBannerAd = myPreferences.getString("BannerAd", "unknown");

        final LinearLayout bannerHome = findViewById(R.id.adViewRemoteBannerContainer);
        // Same contains check as in loadNativeBanner; both read the same SAdShow value.
        if (SAdShow.contains("yes")) {
            AdView mAdView = new AdView(this);
            mAdView.setAdUnitId(SBannerAd);
            bannerHome.addView(mAdView);
            AdRequest adRequest2 = new AdRequest.Builder().build();
            mAdView.setAdSize(getAdSize());
            mAdView.loadAd(adRequest2);
        } else {
            bannerHome.setVisibility(View.GONE);
        }

        // Shows or hides the native ad card using the same flag that controls the banner above.
        loadNativeBanner();

        // Every button registered here needs a matching case in onClick. The switch has no
        // default, so an id without a case does nothing.
        btnPower = findViewById(R.id.btnPower);
        btnPower.setOnClickListener(this);

        btnAvTv = findViewById(R.id.btnAvTv);
        btnAvTv.setOnClickListener(this);

        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        btnKeyboard = findViewById(R.id.btnKeyboard);
        btnKeyboard.setOnClickListener(this);

        btnHome = findViewById(R.id.btnHome);
        btnHome.setOnClickListener(this);

        btnInfo = findViewById(R.id.btnInfo);
        btnInfo.setOnClickListener(this);

        btnArrowUp = findViewById(R.id.btnArrowUp);
        btnArrowUp.setOnClickListener(this);

        btnArrowLeft = findViewById(R.id.btnArrowLeft);
        btnArrowLeft.setOnClickListener(this);

        btnArrowRight = findViewById(R.id.btnArrowRight);
        btnArrowRight.setOnClickListener(this);

        btnArrowBottom = findViewById(R.id.btnArrowBottom);
        btnArrowBottom.setOnClickListener(this);

        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        btnMute = findViewById(R.id.btnMute);
        btnMute.setOnClickListener(this);

        btnSync = findViewById(R.id.btnSync);
        btnSync.setOnClickListener(this);

        btnVolUp = findViewById(R.id.btnVolUp);
        btnVolUp.setOnClickListener(this);

        btnVolDown = findViewById(R.id.btnVolDown);
        btnVolDown.setOnClickListener(this);

        btnChUp = findViewById(R.id.btnChUp);
        btnChUp.setOnClickListener(this);

        btnChDown = findViewById(R.id.btnChDown);
        btnChDown.setOnClickListener(this);

        btnHdmi1 = findViewById(R.id.btnHdmi1);
        btnHdmi1.setOnClickListener(this);

        btnHdmi2 = findViewById(R.id.btnHdmi2);
        btnHdmi2.setOnClickListener(this);

        btnHdmi3 = findViewById(R.id.btnHdmi3);
        btnHdmi3.setOnClickListener(this);

        btnHdmi4 = findViewById(R.id.btnHdmi4);
        btnHdmi4.setOnClickListener(this);

        btnTunder = findViewById(R.id.btnTunder);
        btnTunder.setOnClickListener(this);

        btnRev = findViewById(R.id.btnRev);
        btnRev.setOnClickListener(this);

        btnPlayPause = findViewById(R.id.btnPlayPause);
        btnPlayPause.setOnClickListener(this);

        btnFor = findViewById(R.id.btnFor);
        btnFor.setOnClickListener(this);
    }

    private void CustomBackPressed() {
        finish();
    }


    /**
     * With ads on, builds an AdLoader for the native unit id. On a successful load, its callback
     * fills the template view with a default style and the ad. There is no failure listener, so
     * nothing here hides the card if loading fails. With ads off, the card is hidden immediately.
     */
    private void loadNativeBanner() {
        if (SAdShow.contains("yes")) {
            final AdLoader adLoader = new AdLoader.Builder(RemoteActivity.this, SNativeAdvanceAd)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            NativeTemplateStyle styles = new
                                    NativeTemplateStyle.Builder().build();
                            // The view is looked up inside the callback, so it is resolved against
                            // the layout the activity has when the ad arrives.
                            TemplateView template = findViewById(R.id.NativeBannerRemote);
                            template.setStyles(styles);
                            template.setNativeAd(nativeAd);

                        }
                    }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            LinearLayout nativelay = findViewById(R.id.NativeBannerCard);
            nativelay.setVisibility(View.GONE);
        }
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp for the adaptive banner, as the API expects its width in dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onClick(View view) {
        // Each case passes the exact key name that becomes the last path segment of the request
        // URL, so changing a string changes the command sent, not just a label.
        switch (view.getId()) {
            case R.id.btnPower:
                btnPress("PowerOff");
                break;
            case R.id.btnAvTv:
                // The AV/TV button sends "InputAV1", and the power button above sends "PowerOff",
                // not a toggle.
                btnPress("InputAV1");
                break;
            case R.id.btnBack:
                btnPress("Back");
                break;
            case R.id.btnKeyboard:
                // The keyboard button is the only case that sends no key itself; it opens the text
                // dialog instead.
                openkeyTyper();
                break;
            case R.id.btnHome:
                btnPress("Home");
                break;
            case R.id.btnInfo:
                btnPress("Info");
                break;
            case R.id.btnArrowUp:
                btnPress("Up");
                break;
            case R.id.btnArrowLeft:
                btnPress("Left");
                break;
            case R.id.btnArrowRight:
                btnPress("Right");
                break;
            case R.id.btnArrowBottom:
                btnPress("Down");
                break;
            case R.id.btnOk:
                btnPress("Select");
                break;
            case R.id.btnMute:
                btnPress("VolumeMute");
                break;
            case R.id.btnSync:
                // The sync button sends "InstantReplay".
                btnPress("InstantReplay");
                break;
            case R.id.btnVolUp:
                btnPress("VolumeUp");
                break;
            case R.id.btnVolDown:
                btnPress("VolumeDown");
                break;
            case R.id.btnChUp:
                btnPress("ChannelUp");
                break;
            case R.id.btnChDown:
                btnPress("ChannelDown");
                break;
            case R.id.btnHdmi1:
                btnPress("InputHDMI1");
                break;
            case R.id.btnHdmi2:
                btnPress("InputHDMI2");
                break;
            case R.id.btnHdmi3:
                btnPress("InputHDMI3");
                break;
            case R.id.btnHdmi4:
                btnPress("InputHDMI4");
                break;
            case R.id.btnTunder:
                btnPress("InputTuner");
                break;
            case R.id.btnRev:
                btnPress("Rev");
                break;
            case R.id.btnPlayPause:
                // A single "Play" key is sent for the play/pause button; no play state is tracked
                // here.
                btnPress("Play");
                break;
            case R.id.btnFor:
                btnPress("Fwd");
                break;

        }
    }

    public void btnPress(final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any IOException, including a malformed URL or an unreachable host, is swallowed,
                // so a failed press gives no feedback beyond the vibration.
                try {
                    // The vibration comes before the request, so the user feels the tap even when
                    // sending fails.
                    vibrator.vibrate(5);
                    Log.d("yoyoyo", "http://" + ip + ":8060/keypress/" + key + "");
                    final URL url = new URL("http://" + ip + ":8060/keypress/" + key + "");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    // HttpURLConnection connects lazily, and this call is what actually sends the
                    // POST and waits for the status. The response body and the status value are
                    // not used.
                    urlConnection.getResponseCode();
                    urlConnection.disconnect();
                } catch (IOException e) {
                }
            }
        }).start();
    }

    /**
     * Wraps a fresh EditText in an AlertDialog and forces the soft keyboard open before showing
     * it. SEND streams the text as literal key presses, and both buttons hide the keyboard
     * afterwards.
     */
    private void openkeyTyper() {
        final EditText taskEditText = new EditText(this);
        taskEditText.setFocusableInTouchMode(true);
        taskEditText.requestFocus();
        InputMethodManager imgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why both
        // dialog buttons call hideSoftInputFromWindow.
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Enter Text")
                .setView(taskEditText)
                .setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The text is read on the UI thread, so the worker thread only ever
                        // touches a plain String.
                        final String keyString = String.valueOf(taskEditText.getText());

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Sends one POST per character, in order, on a single thread,
                                    // so characters arrive in typing order. The catch sits outside
                                    // the loop, so the first IOException drops the rest of the
                                    // string. Empty text sends nothing.
                                    for (char c : keyString.toCharArray()) {
                                        vibrator.vibrate(5);
                                        Log.d("yoyoyo", "http://" + ip + ":8060/keypress/Lit_" + c + "");
                                        // Each character is URL-encoded after "Lit_": a space
                                        // becomes Lit_%20 and "&" becomes Lit_%26. The log line
                                        // above shows the raw, unencoded character.
                                        final URL url = new URL("http://" + ip + ":8060/keypress/Lit_" + Uri.encode(String.valueOf(c)) + "");
                                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                        urlConnection.setRequestMethod("POST");
                                        urlConnection.getResponseCode();
                                        urlConnection.disconnect();
                                    }
                                } catch (IOException e) {
                                }
                            }
                        }).start();
                        Log.d("key", keyString);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Runs right after the worker starts, so the keyboard may close while
                        // characters are still being sent.
                        imm.hideSoftInputFromWindow(taskEditText.getWindowToken(), 0);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Cancel sends nothing; it only hides the keyboard that openkeyTyper
                        // forced open.
                        imm.hideSoftInputFromWindow(taskEditText.getWindowToken(), 0);

                    }
                })
                .create();
        dialog.show();

    }
}
