/*
 * Takes a media URL typed by the user, builds an input command from it and sends it to the device
 * at the stored IP. onCreate reads the channel id from DataHolder and the IP and ad settings from
 * default preferences, then wires up the spinner, the submit button and the banner. A submit tap
 * calls makeURL on the UI thread. makeURL builds the command for the chosen media type and starts
 * a worker thread that runs checkActiveAppBeforeperformRokuReuest. That method may query and
 * launch a receiver channel first, then hands off to performRokuReuest, which posts the command
 * through Volley and reports the outcome in toasts.
 */
package com.tv.roku.castapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;
import com.tv.roku.castapp.incude.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

public class WebCastActivity extends AppCompatActivity {
    private Context context;
    private Vibrator vibe ;
    private LinearLayout mainApps, privacy, Share, Rating;
    private LinearLayout mainCast, mainMirror, mainWebCast, mainRemote;
    private SharedPreferences myPreferences;
    /**
     * Copied from default preferences in onCreate. Each one falls back to the literal "unknown"
     * when its key was never stored, and RokuIp is used as the host of every command URL.
     */
    private String SAdShow, SNativeAdvanceAd, SBannerAd, SPrivacy, RokuIp;
    /**
     * Read from DataHolder; it fills the input path of each command and decides whether the
     * active-app check runs.
     */
    private String channelId;
    private Spinner spinner;
    private TextInputEditText StreamURL;
    AdView mAdView;
    AdView adViewDialog;
    AdView mBannerAdView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webcast);
        Utils.sendEvent("WebCast");

        channelId = DataHolder.getInstance().getChannel();

        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SAdShow = myPreferences.getString("AdShow", "unknown");
        SNativeAdvanceAd = myPreferences.getString("NativeAdvanceAd", "unknown");
        SBannerAd = myPreferences.getString("BannerAd", "unknown");
        SPrivacy = myPreferences.getString("Privacy", "unknown");
        RokuIp = myPreferences.getString("RIP","unknown");



        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // These arrays are matched by index. The spinner position picks the icon and the label,
        // and the label is the string makeURL switches on, so the labels must stay exactly
        // "Video", "Music" and "Image".
        Integer[] images = {R.drawable.video_list, R.drawable.musiclist, R.drawable.musiclist};
        String[] text = {"Video", "Music", "Image"};
        SimpleImageArrayAdapter adapter = new SimpleImageArrayAdapter(getApplicationContext(),
                images, text);

        spinner = findViewById(R.id.mySpinner);
        spinner.setAdapter(adapter);


        StreamURL = findViewById( R.id.StreamURL);
        Button submit = findViewById(R.id.submitStream);
        submit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = spinner.getSelectedItemPosition();
                makeURL( text[position]);

            }
        });



        ImageView BackList = findViewById(R.id.BackList);
        BackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomBackPressed();
            }
        });

        LinearLayout adContainer = findViewById(R.id.adViewWebCastContainer);

        // The banner is built only when the stored AdShow value contains "yes"; with the "unknown"
        // default the container is hidden.
        if( SAdShow.contains("yes")) {
            AdView adView = new AdView(this);
            // The unit id is the BannerAd preference, which NetworkRequest writes.
            adView.setAdUnitId( SBannerAd);
            adContainer.addView(adView);


            AdRequest adRequest = new AdRequest.Builder().build();
            // The size has to be set before loadAd; getAdSize derives it from the current screen
            // width.
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }else{
            adContainer.setVisibility(View.GONE);
        }





    }

    /**
     * Converts the display width from pixels to density-independent units for an anchored adaptive
     * banner. For example, 1080 px at density 2.75 gives 392.7, which the int cast rounds down to
     * 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Closes this screen; the header back arrow calls it.
     */
    private void CustomBackPressed() {

        finish();
    }

    /**
     * Spinner adapter whose items are drawable ids. The parallel text array supplies each row's
     * label, so it needs at least as many entries as images.
     */
    public class SimpleImageArrayAdapter extends ArrayAdapter<Integer> {
        private Integer[] images;
        private String[] text;
        private Context context;

        /**
         * The images array becomes the adapter's data and sets the item count. simple_spinner_item
         * only satisfies the superclass, because both view methods are overridden.
         */
        public SimpleImageArrayAdapter(Context context, Integer[] imageId, String[] textString) {
            super(context, android.R.layout.simple_spinner_item, imageId);

            images = imageId;
            text = textString;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getImageForPosition(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getImageForPosition(position, convertView, parent);
        }

        /**
         * Inflates a new row each time and ignores convertView. It serves both the closed spinner
         * and its drop-down list.
         */
        private View getImageForPosition(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.spinner_value_layout, parent,
                    false);

            TextView label = row.findViewById(R.id.spinnerTextView);
            label.setText(text[position]);

            ImageView icon = row.findViewById(R.id.spinnerImages);
            icon.setImageResource(images[position]);

            return row;
        }
    }

    private void makeURL( String type){
        String Surl, SplitName;
        vibe.vibrate(10);
        Surl = StreamURL.getText().toString();
        if( Surl.contains("/")){
            // String.split drops trailing empty strings, so for input ending in "/" the last
            // element is the segment before that slash.
            String[] arr = Surl.split("/");
                if( Surl.contains(".")){
                    SplitName = arr[arr.length-1];
                    String[] name = SplitName.split("\\.");
                switch( type){
                    case "Video" :
                        // Video commands use t=v and carry the stream URL, the name and the format
                        // as query values.
                        String videoNetworkUrl = "http://" + RokuIp + ":8060/input/" + channelId + "?t=v&u=" + URLEncoder.encode(Surl.replace(" ", "%20")) + "&videoName=" + URLEncoder.encode(name[0]) + "&k=(null)&videoFormat=" + name[name.length - 1];
                        // Runs off the UI thread because checkActiveAppBeforeperformRokuReuest
                        // opens HttpURLConnection calls synchronously.
                        new Thread(new Runnable() {
                            public void run() {

                                checkActiveAppBeforeperformRokuReuest(videoNetworkUrl,true);
                            }
                        }).start();

                     break;
                    case "Music" :
                        String artist = "https://cdn.example/music.png";
                        // Music commands use t=a and add a fixed album-art image URL.
                        String musicUrl = "http://" + RokuIp + ":8060/input/" + channelId + "?t=a&u=" + URLEncoder.encode(Surl.replace(" ", "%20")) + "&songname=" + URLEncoder.encode(name[0]) + "&songFormat=" + name[name.length - 1] + "&albumarturl=" + URLEncoder.encode(artist.replace(" ", "%20"));
                        Log.d("networkurl", musicUrl);
                        new Thread(new Runnable() {
                            public void run() {

                                checkActiveAppBeforeperformRokuReuest(musicUrl,true);
                            }
                        }).start();
                        break;
                    case "Image" :
                        // Image commands use t=p and send only the encoded URL, with no name or
                        // format.
                        String ImageNetworkUrl = "http://" + RokuIp + ":8060/input/" + channelId + "?t=p&u=" + URLEncoder.encode(Surl.replace(" ", "%20"));
                        new Thread(new Runnable() {
                            public void run() {
                                checkActiveAppBeforeperformRokuReuest(ImageNetworkUrl,true);
                            }
                        }).start();
                }


            }else{
                Toast.makeText( WebCastActivity.this, "Please Check Stream URL", Toast.LENGTH_SHORT).show();
            }

        }else{
            Toast.makeText( WebCastActivity.this, "Please Check Stream URL", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a worker thread. Unless channelId contains "15985", it reads /query/active-app and
     * scans every line for "713557". On a match it sends the command directly. Otherwise it POSTs
     * /launch/713557, and only if that returns 200 does it wait one second and then send. A
     * non-200 reply to either request ends with no toast.
     */
    private void checkActiveAppBeforeperformRokuReuest(String url,Boolean showToast) {
        Log.d("yoyoyo",url);
        if( channelId.contains("15985")){
            performRokuReuest(url,showToast);
        }else{
        try {
            Boolean channelRunning = false;
            URL obj = new URL("http://" + RokuIp + ":8060/query/active-app");
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");
            int responseCode = con.getResponseCode();
            if (responseCode == 200 ) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        con.getInputStream()));
                String inputLine;
                while ((inputLine = in.readLine()) != null) {
                    System.out.println(inputLine);
                    // Check whether the receiver channel is already running
                    if( inputLine.contains("713557")){
                        channelRunning = true;
                    }
                }
                in.close();
                if ( channelRunning ){
                    performRokuReuest(url,showToast);
                }else{
                    Log.d("yoyoyo","http://" + RokuIp + ":8060/launch/713557");

                    URL obj1 = new URL("http://" + RokuIp + ":8060/launch/713557");
                    HttpURLConnection con1 = (HttpURLConnection) obj1.openConnection();
                    con1.setRequestMethod("POST");
                    int responseCode1= con1.getResponseCode();
                    con1.disconnect();
                    Log.d("yoyoyo",String.valueOf(responseCode1));


                    if ( String.valueOf(responseCode1).contains("200") ) {
                        Thread.sleep(1000);
                        performRokuReuest(url,showToast);
                    }
                }

            }
        }catch ( MalformedURLException er){
            // Malformed URL, protocol and interrupt errors are rethrown unchecked on this worker
            // thread.
            throw new RuntimeException(er);
        } catch (ProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            // Network failures, such as an unreachable IP, reach the user only through this toast.
            // It is posted to the UI thread because Toast needs a Looper thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if( showToast){
                        Toast.makeText( WebCastActivity.this, "Casting Failed", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        }
    }

    /**
     * Shows the casting toast, then sends the command as a POST with no parameters through a new
     * Volley queue on a new thread. Each call creates its own queue, and whichever listener fires
     * stops it, so each queue carries one request. The reply body is ignored; any 2xx status
     * counts as success.
     */
    public void performRokuReuest(String url, Boolean showToast){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( showToast){
                    Toast.makeText( WebCastActivity.this, "Casting to Roku", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Thread thread = new Thread() {
            @Override
            public void run() {
                RequestQueue queue = Volley.newRequestQueue(WebCastActivity.this);

                StringRequest postrequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Stopping the queue ends the dispatcher threads that were created
                                // for this one request.
                                queue.stop();

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if( showToast) {
                                            Toast.makeText(WebCastActivity.this, "Playing on Roku", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });


                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                queue.stop();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if( showToast) {
                                            Toast.makeText(WebCastActivity.this, "Casting Failed", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }
                        }
                );
                queue.add(postrequest);
            }
        };
        thread .start();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
