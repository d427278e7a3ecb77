/*
 * Casts one entry of a saved media list (image, video or music) to the Roku at the stored device
 * address, and gives playback controls for it. onCreate reads the device and phone addresses, the
 * media kind, the JSON list and the start index from default SharedPreferences. LoadCastImage then
 * starts a local WebServer on port 8000 rooted at /storage, rewrites the entry's file path into a
 * URL on that server and hands off to CastMedia. CastMedia builds a kind-specific /input URL and
 * runs checkActiveAppBeforeperformRokuReuest on a worker thread, which may launch a channel before
 * performRokuReuest posts the URL with Volley. Previous and next change the index and rerun
 * LoadCastImage, while the other buttons send keypresses through btnPress.
 */
package com.tv.roku.castapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tv.roku.castapp.incude.Utils;
import com.tv.roku.castapp.incude.WebServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CastActivity extends AppCompatActivity {
    /**
     * Created lazily by the first LoadCastImage and stopped in onDestroy, so the same server keeps
     * serving files across previous/next moves.
     */
    private WebServer server = null;

    private Vibrator vibrator;
    private String channelId;
    private String ReplaceString;
    /**
     * ip is the Roku address used for every port-8060 call; aip is this phone's address, which the
     * Roku fetches media from. Both read "unknown" when no value is stored.
     */
    String ip, aip;
    private String name;
    private String getmediaURL;
    private String mediaCastURL;
    /**
     * Index into DataArray of the entry being cast; the previous/next handlers only move it within
     * 0 to length-1.
     */
    private int SCastMediaPosition;
    private String SCastMedia, SCastMediaData, SAdShow, SNativeAdvanceAd, SBannerAd;
    /**
     * name split on dots: words[0] is sent as the title and the last element as the format, e.g.
     * "song.live.mp3" gives "song" and "mp3".
     */
    private String[] words;
    /**
     * Parsed from the CastMediaData preference; LoadCastImage expects each element to be a JSON
     * object with string "url" and "name" fields.
     */
    private JSONArray DataArray;
    private JSONObject DataObject;

    private ImageView BackList;
    private ImageView BtnPre, BtnStop, BtnNext, BtnRewind, BtnFF, BtnPP;
    private ImageView CastImageView;
    private LinearLayout MediaControls;
    private TextView CastTitle;

    private SharedPreferences myPreferences;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cast);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Used in every /input path, and also decides whether
        // checkActiveAppBeforeperformRokuReuest skips the active-app check.
        channelId = DataHolder.getInstance().getChannel();
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ip = myPreferences.getString("RIP", "unknown");
        aip = myPreferences.getString("AIP", "unknown");

        SAdShow = myPreferences.getString("AdShow", "unknown");
        SNativeAdvanceAd = myPreferences.getString("NativeAdvanceAd", "unknown");
        SBannerAd = myPreferences.getString("BannerAd", "unknown");
        SCastMedia = myPreferences.getString("CastMedia","unknown");
        SCastMediaData = myPreferences.getString("CastMediaData","unknown");
        // Starting index chosen before this screen opened; navigation then changes the field in
        // place.
        SCastMediaPosition = myPreferences.getInt("CastMediaPosition", 0);

        try {
            DataArray = new JSONArray(SCastMediaData);
        } catch (JSONException ignored) {}

        BackList = findViewById(R.id.BackList);
        BackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomBackPressed();
            }
        });

        BtnPre = findViewById(R.id.BtnPre);
        BtnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrator.vibrate(5);
                // At index 0 there is nothing earlier, so only a toast appears and the position
                // stays the same.
                if (SCastMediaPosition!= 0){
                    SCastMediaPosition = SCastMediaPosition - 1;
                    LoadCastImage();
                }else {
                    Toast.makeText(getApplicationContext(), "No Media Before this", Toast.LENGTH_SHORT).show();
                }
            }
        });

        BtnStop = findViewById(R.id.BtnStop);
        BtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the Home key. Music and video hide this button, so only image casts show
                // it.
                btnPress("Home");
            }
        });

        BtnNext = findViewById(R.id.BtnNext);
        BtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrator.vibrate(5);
                // The last valid index is length-1; e.g. with 4 entries, pressing next at index 3
                // only shows the toast.
                if (SCastMediaPosition != (DataArray.length() - 1)){
                    SCastMediaPosition = SCastMediaPosition + 1;
                    LoadCastImage();
                }else{
                    Toast.makeText(getApplicationContext(), "No Media After this", Toast.LENGTH_SHORT).show();
                }
            }
        });

        BtnRewind = findViewById(R.id.BtnRewind);
        BtnRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPress("Rev");
            }
        });

        BtnFF = findViewById(R.id.BtnFF);
        BtnFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPress("Fwd");
            }
        });

        BtnPP = findViewById(R.id.BtnPP);
        BtnPP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPress("Play");
            }
        });

        LinearLayout adContainerView = findViewById(R.id.adViewCastBannerContainer);
        // Uses contains, not equals, so any stored value holding "yes" turns the banner on;
        // otherwise the container is collapsed with GONE.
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

        CastImageView = findViewById(R.id.CastImageView);
        CastTitle = findViewById(R.id.CastTitle);
        MediaControls = findViewById(R.id.MediaControls);

        // Casts the entry at the stored start index as soon as the screen opens.
        LoadCastImage();

    }
    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner,
     * e.g. 1080 px at density 2.75 gives (int)392.7 = 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void CustomBackPressed() {
        this.finish();
    }
    public void LoadCastImage() {
            // Only the first load starts a server; later loads reuse it.
            if (server == null) {
                ServerSetup();
            }
            getmediaURL = null;
            name = null;
            mediaCastURL = null;
            words = null;
            ReplaceString = null;
            try {
                // Reparsing the element's string form yields a JSONObject that the branches of
                // CastMedia read again.
                DataObject = new JSONObject(String.valueOf(DataArray.get(SCastMediaPosition)));
                getmediaURL = (String) DataObject.get("url");
                name = (String) DataObject.get("name");
                CastTitle.setText(name);
                words = name.split("\\.");
                ReplaceString = "http://" + aip + ":8000";
                mediaCastURL = getmediaURL.replace("/storage", ReplaceString);
                // The file is passed to the server before CastMedia tells the Roku to fetch it.
                server.share(new File(getmediaURL));
                System.out.println(mediaCastURL);
                CastMedia();
            } catch (JSONException e) {
                MediaControls.setVisibility(View.GONE);
                CastTitle.setVisibility(View.GONE);
                Glide.with(this)
                        .load(R.drawable.media_error)
                        .into(CastImageView);
            }
    }
    /**
     * Picks the branch from SCastMedia, which CastList stores as "Music", "Image" or "Video"; any
     * other value throws IllegalStateException. Each branch adjusts the controls, shows a local
     * preview and starts a worker thread for the request, because that request does blocking
     * HttpURLConnection calls.
     */
    public void CastMedia() {
        switch (SCastMedia) {
            case "Music" :
                Utils.sendEvent("MusicCast");

                // Stop (Home) is hidden for music; the seek and play/pause keys stay.
                BtnStop.setVisibility(View.GONE);

                // Local preview: embedded album art decoded from the file, or the generic music
                // drawable when the file has none or reading it throws.
                try {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource("" + DataObject.get("url"));
                    byte[] byteArray = mediaMetadataRetriever.getEmbeddedPicture();
                    mediaMetadataRetriever.release();
                    if (byteArray != null) {
                        Bitmap CastImageViewBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        Glide.with(this)
                                .load(CastImageViewBitmap)
                                .apply(new RequestOptions().centerCrop())
                                .placeholder(R.drawable.loading)
                                .into(CastImageView);
                    } else {
                        Glide.with(this)
                                .load(R.drawable.music)
                                .apply(new RequestOptions().centerCrop())
                                .placeholder(R.drawable.loading)
                                .into(CastImageView);
                    }
                }catch (Exception ignored){
                    Glide.with(this)
                            .load(R.drawable.music)
                            .apply(new RequestOptions().centerCrop())
                            .placeholder(R.drawable.loading)
                            .into(CastImageView);
                }

                // Reads the embedded art a second time, now to write a file the Roku can fetch as
                // album art.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                byte[] byteArray = null;
                try {
                    mediaMetadataRetriever.setDataSource(getmediaURL);
                    byteArray = mediaMetadataRetriever.getEmbeddedPicture();
                    mediaMetadataRetriever.release();
                } catch (Exception ignored) {}
                String channelAudioImage;
                if (byteArray != null) {
                    Bitmap channelAudioImageBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    // The music folder holds at most one thumbnail: it is emptied before each
                    // write, and the random UUID gives each write a new file name.
                    File fileMain = new File(getExternalFilesDir(null) + "/music/");
                    if (!fileMain.exists()) {
                        fileMain.mkdirs();
                    }
                    if (fileMain.exists()) {
                        for (File file : fileMain.listFiles()) {
                            file.delete();
                        }

                        File filesDir = new File(getExternalFilesDir(null) + "/music/thumb" + UUID.randomUUID().toString() + ".jpeg");
                        Log.d("filesDir", String.valueOf(filesDir));
                        try {
                            OutputStream fOutputStream = new FileOutputStream(filesDir);
                            channelAudioImageBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOutputStream);
                            fOutputStream.close();
                            server.share(filesDir);
                        } catch (Exception e) {
                        }
                        // The thumbnail path goes through the same "/storage" rewrite as the media
                        // path, so the Roku gets a URL on the local server.
                        channelAudioImage = String.valueOf(filesDir);
                        channelAudioImage = channelAudioImage.replace("/storage", ReplaceString);
                        Log.d("AudioThumbnail", channelAudioImage);
                    } else {
                        // Fixed remote artwork, used when the folder cannot be created or when the
                        // track has no embedded art.
                        channelAudioImage = "https://cdn.example/music.png";
                    }
                } else {
                    channelAudioImage = "https://cdn.example/music.png";
                }
                // Request type t=a, carrying the media URL, the title, the format and the album
                // art URL; e.g. name "my song.mp3" sends songname=my+song and songFormat=mp3.
                String MusiccastURL = "http://" + ip + ":8060/input/" + channelId + "?t=a&u=" + URLEncoder.encode(mediaCastURL.replace(" ", "%20"))
                        + "&songname=" + URLEncoder.encode(words[0])
                        + "&songFormat=" + words[(words.length - 1)]
                        + "&albumarturl=" + URLEncoder.encode(channelAudioImage.replace(" ", "%20"));

                Log.d("networkurl",MusiccastURL);
                // The request helper does blocking HTTP, so it runs off the UI thread; its toasts
                // come back through runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        checkActiveAppBeforeperformRokuReuest(MusiccastURL, true);
                    }
                }).start();
                break;
            case "Image" :
                Utils.sendEvent("ImageCast");

                // Images have no playback, so seek and play/pause are hidden and Stop gets 100 px
                // side margins.
                BtnRewind.setVisibility(View.GONE);
                BtnFF.setVisibility(View.GONE);
                BtnPP.setVisibility(View.GONE);

                ViewGroup.MarginLayoutParams CastStopVisibility = (ViewGroup.MarginLayoutParams) BtnStop.getLayoutParams();
                CastStopVisibility.setMargins(100, 0, 100, 0);

                try {
                    Glide.with(this)
                            .load("file://" + DataObject.get("url"))
                            .placeholder(R.drawable.loading)
                            .into(CastImageView);
                } catch (JSONException ignored) { }

                // When compressFile succeeds, a downscaled copy is cast instead of the original;
                // on null, the URL set by LoadCastImage is kept.
                final File ImageFile = compressFile(new File(getmediaURL));
                if (ImageFile != null) {
                    mediaCastURL = (ImageFile.toString().replace("/storage", ReplaceString));
                    server.share(ImageFile);
                }

                // Request type t=p carries only the image URL.
                String ImageCastURL = "http://" + ip + ":8060/input/" + channelId + "?t=p&u=" + URLEncoder.encode(mediaCastURL.replace(" ", "%20"));
                System.out.println(ImageCastURL);
                new Thread(new Runnable() {
                    public void run() {
                        checkActiveAppBeforeperformRokuReuest(ImageCastURL, true);
                    }
                }).start();
                break;
            case "Video" :
                Utils.sendEvent("VideoCast");

                BtnStop.setVisibility(View.GONE);

                try {
                    Glide.with(this)
                            .load("file://" + DataObject.get("url"))
                            .placeholder(R.drawable.loading)
                            .into(CastImageView);
                } catch (JSONException ignored) { }

                // Request type t=v carries the URL, the title and the format taken from words; k
                // is sent as the literal text (null).
                String VideoCastURL = "http://" + ip + ":8060/input/" + channelId + "?t=v&u=" + URLEncoder.encode(mediaCastURL.replace(" ", "%20"))
                        + "&videoName=" + URLEncoder.encode(words[0])
                        + "&k=(null)" + "&videoFormat=" + words[(words.length - 1)];

                Log.d("networkurl", VideoCastURL);
                new Thread(new Runnable() {
                    public void run() {
                        checkActiveAppBeforeperformRokuReuest(VideoCastURL, true);
                    }
                }).start();
                break;

            default:
                throw new IllegalStateException("Unexpected value: " + SCastMedia);
        }
    }
    /**
     * If channelId contains "15985", the URL is posted directly. Otherwise the method queries the
     * Roku's active app and scans each response line for "713557". If it is found, the URL is
     * posted directly; if not, the method POSTs /launch/713557 and posts the URL only after a 200
     * reply. A non-200 active-app reply sends nothing and shows nothing. Because of the blocking
     * calls, it must run off the UI thread.
     */
    private void checkActiveAppBeforeperformRokuReuest(String url, Boolean showToast) {
        Log.d("yoyoyo",url);
        if(channelId.contains("15985")){
            performRokuReuest(url, showToast);
        }else {
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL("http://" + ip + ":8060/query/active-app").openConnection();
                httpURLConnection.setRequestMethod("GET");
                int responseCode = httpURLConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(httpURLConnection.getInputStream()));
                    String inputLine;
                    Boolean channelRunning = false;
                    while ((inputLine = in.readLine()) != null) {
                        System.out.println(inputLine);
                        if (inputLine.contains("713557")) {
                            channelRunning = true;
                        }
                    }
                    in.close();
                    if (channelRunning) {
                        performRokuReuest(url,showToast);
                    }else{
                        Log.d("yoyoyo","http://" + ip + ":8060/launch/713557");
                        HttpURLConnection httpURLConnection2 = (HttpURLConnection) new URL("http://" + ip + ":8060/launch/713557").openConnection();
                        httpURLConnection2.setRequestMethod("POST");
                        int responseCode2 = httpURLConnection2.getResponseCode();
                        httpURLConnection2.disconnect();
                        Log.d("yoyoyo",String.valueOf(responseCode2));
                        // Compares the code as text; HTTP status codes have three digits, so this
                        // matches only 200.
                        if(String.valueOf(responseCode2).contains("200")){
                            // Waits one second after the launch before posting the cast URL.
                            Thread.sleep(1000);
                            performRokuReuest(url,showToast);
                        }
                    }
                }
            } catch (MalformedURLException e) {
                throw new RuntimeException(e);
            } catch (ProtocolException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                // Only I/O failures become a "Casting Failed" toast, shown when showToast is set;
                // the other checked exceptions are rethrown as RuntimeException on the worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(showToast) Toast.makeText(CastActivity.this,"Casting Failed",Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
    /**
     * Shows "Casting to Roku", then, on another thread, creates a new Volley queue and POSTs the
     * URL. Both listeners stop that queue, so each call's queue ends after its single request.
     * Volley delivers the listeners on the main thread; runOnUiThread keeps the toasts there in
     * any case.
     */
    public void performRokuReuest(final String url, Boolean showToast){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(showToast) Toast.makeText(CastActivity.this,"Casting to Roku",Toast.LENGTH_SHORT).show();
            }
        });
        new Thread() {
            @Override
            public void run() {
                RequestQueue requestQueue = Volley.newRequestQueue(CastActivity.this);
                requestQueue.add(new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(showToast) Toast.makeText(CastActivity.this,"Playing on Roku",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(showToast) Toast.makeText(CastActivity.this,"Casting Failed",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }));
            }
        }.start();
    }
    /**
     * Serves everything under /storage on aip:8000, which matches the "/storage" prefix that
     * LoadCastImage and CastMedia replace with ReplaceString.
     */
    public void ServerSetup() {
        File ServerFile = new File("/storage");
        try {
            Log.d("MainActivity", String.valueOf(ServerFile));
            server = new WebServer(aip, 8000, ServerFile);
            server.start();
        } catch (IOException ignored) {
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The server is stopped only if one was created, so nothing is served once the screen is
        // closed.
        if (server != null) server.stop();
    }
    /**
     * POSTs /keypress/ + key on a new thread and ignores the response and any IOException, so a
     * press gives no feedback beyond the vibration.
     */
    public void btnPress(final String key) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    vibrator.vibrate(5);
                    Log.d("yoyoyo", "http://" + ip + ":8060/keypress/" + key);
                    HttpURLConnection httpURLConnectionKeycommond = (HttpURLConnection) new URL("http://" + ip + ":8060/keypress/" + key).openConnection();
                    httpURLConnectionKeycommond.setRequestMethod("POST");
                    httpURLConnectionKeycommond.getResponseCode();
                    httpURLConnectionKeycommond.disconnect();
                } catch (IOException ignored) {}
            }
        }).start();
    }

    /**
     * Two passes: the first reads only the dimensions, and the second decodes at a power-of-two
     * sample size. The loop doubles scale while half the sampled size still has both sides at
     * least 75. E.g. for 4000x3000, the height test gives 1500, 750, 375, 187 and 93 (all passing)
     * for scales 1 to 16, then 46 at 32, so scale ends at 32 and the copy decodes to about 125x94.
     */
    public File compressFile(File f) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            FileInputStream inputStream = new FileInputStream(f);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 75;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(f);

            // The Rcti folder is emptied before each write, so only the latest compressed copy
            // remains.
            File htpDir = new File(getExternalFilesDir(null) + "/Rcti");
            if (!htpDir.exists())
                htpDir.mkdirs();
            else {
                for (File file : htpDir.listFiles()) {
                    file.delete();
                }
            }
            // A timestamp name gives each compressed copy its own file.
            String imageName = "tmp" + (System.currentTimeMillis()) + ".png";
            Bitmap selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            File file = new File(htpDir.getAbsolutePath(), imageName);
            OutputStream fOutputStream = new FileOutputStream(file);

            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
            fOutputStream.close();

            return file;
        } catch (Exception e) {
            // Any failure (unreadable file, failed decode, write error) returns null, which
            // CastMedia treats as "cast the original".
            return null;
        }
    }

}
