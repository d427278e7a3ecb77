/*
 * Scans the phone's local subnet for devices that answer HTTP on port 8060 and lists each one
 * under the friendlyName found in its reply. Tapping a device sends launch or install POST
 * requests to it and then opens MainActivity. onCreate wires up the list, swipe-to-refresh and the
 * wait dialog, then calls getDeviceList, which starts one background thread per host address. Each
 * hit is appended to the shared data list on the UI thread and the adapter is notified. A 15
 * second timer shows the warning text if nothing was found. Ad settings are read from default
 * shared preferences, which DataHolder.initAd seeds.
 */
package com.tv.roku.castapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.tv.roku.castapp.incude.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectActivity extends AppCompatActivity {
    private Context context;
    private SharedPreferences myPreferences;
    private SharedPreferences.Editor myEditor;
    private String SAdShow, SNativeAdvanceAd, SBannerAd, SPrivacy;
    private LinearLayout NativeBannerCard;
    /**
     * Backing list for the SimpleAdapter; each map holds the keys "name" and "ip". Scan threads
     * add to it only through runOnUiThread, and a refresh clears it on the UI thread. The click
     * thread and the timer thread only read it.
     */
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    private ConnectivityManager connManager;
    private  TextView connect_warn;
    private SimpleAdapter adapter;
    private  ListView myListView;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * Built once by dialog_wait() in onCreate and reused for every tap. It is shown and dismissed
     * from the click thread through runOnUiThread.
     */
    private Dialog dialog_wait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        context = this;
        Utils.sendEvent("Discovery");
        DataHolder.getInstance().showAppOpenAd();
        // Must run before the list can be tapped, because the click thread calls show and dismiss
        // on dialog_wait without a null check.
        this.dialog_wait();
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        myEditor = myPreferences.edit();
        // Each value falls back to "unknown" when the key is absent. Ad code later tests SAdShow
        // with contains("yes"), so "unknown" means ads are off.
        SAdShow = myPreferences.getString("AdShow", "unknown");
        SNativeAdvanceAd = myPreferences.getString("NativeAdvanceAd", "unknown");
        SBannerAd = myPreferences.getString("BannerAd", "unknown");
        SPrivacy = myPreferences.getString("Privacy", "unknown");

        NativeBannerCard = findViewById(R.id.NativeBannerCard);
        // The banner card stays hidden until the first device is found. The scan's UI runnable
        // makes it visible.
        NativeBannerCard.setVisibility(View.GONE);

        connect_warn = findViewById(R.id.connect_warn);
        connect_warn.setVisibility(View.GONE);

        connManager = (ConnectivityManager) getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);

         // Binds each map's "name" to R.id.label and its "ip" to R.id.sublabel, in that order.
         adapter = new SimpleAdapter(this, data, R.layout.list_view,
                new String[] {"name","ip"}, new int[] {R.id.label,R.id.sublabel});
         myListView =  findViewById(R.id.myListView);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                 SharedPreferences.Editor myEditor = myPreferences.edit();
                 // commit writes synchronously, so "RIP" holds the chosen address before the
                 // request thread starts.
                 myEditor.putString("RIP",data.get(position).get("ip"));
                 myEditor.commit();
                // Network calls must run off the main thread, where Android throws
                // NetworkOnMainThreadException. Every UI change inside is therefore posted back
                // with runOnUiThread.
                Thread myThread = new Thread(new Runnable() {
                		@Override
                		public void run() {
                  try {

					ConnectActivity.this.runOnUiThread(new Runnable() {
                    	@Override
                    	public void run() {
                        dialog_wait.show();
                    		}
                		});


                        Log.d("yoyoyo", "http://"+data.get(position).get("ip")+":8060/launch/713557");

                            // The first request is a POST to the launch path, using the same id
                            // that DataHolder.channel starts with.
                            URL url = new URL("http://"+data.get(position).get("ip")+":8060/launch/713557");
                            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                            huc.setRequestMethod("POST");
                    // getResponseCode sends the POST and blocks until a reply arrives. If the
                    // connection fails, it throws into the catch below, which dismisses the dialog
                    // and shows the same toast as any other failure.
                    int resCode = huc.getResponseCode();

                    Log.d("yoyoyo",String.valueOf(resCode));

                    // The branch is chosen from the decimal text of the status code. Since codes
                    // have three digits, this matches exactly 404 in practice. For example, 404
                    // goes to install, 200 goes to the image request, and anything else, such as
                    // 500, shows the toast.
                    if (String.valueOf(resCode).contains("404")) {


                            url = new URL("http://"+data.get(position).get("ip")+":8060/install/713557");
                            huc = (HttpURLConnection) url.openConnection();
                            huc.setRequestMethod("POST");
                            // A 503 or 401 reply sets DataHolder's channel to "15985". Any other
                            // install reply leaves channel at its current value, which defaults to
                            // "713557".
                            resCode = huc.getResponseCode();

                            Log.d("yoyoyo","install "+String.valueOf(resCode));
                           if  (String.valueOf(resCode).contains("503")) {
                               DataHolder.getInstance().setChannel("15985");
                                Log.d("yoyoyo","503setChannel "+"15985");
                            }else if (String.valueOf(resCode).contains("401")) {
                                DataHolder.getInstance().setChannel("15985");
                                Log.d("yoyoyo","401setChannel "+"15985");
                           }

                        // MainActivity is started whatever the install reply was. The dialog is
                        // dismissed afterwards on the UI thread.
                        Intent intent = new Intent(ConnectActivity.this, MainActivity.class);
                        ConnectActivity.this.startActivity(intent);

                        ConnectActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            dialog_wait.dismiss();
                            // The activity is passed as context because showInterstitialAd casts
                            // it to Activity to show the ad.
                            DataHolder.getInstance().showInterstitialAd(context);
                            }
                         });
                        }

                        else if (String.valueOf(resCode).contains("200")) {

                            // Thread.sleep can throw InterruptedException, which lands in the same
                            // catch as network failures and gives the same toast.
                            Thread.sleep(1000);

                            // The input request carries t=p and the image address in u. The
                            // address is URL-encoded with the single-argument URLEncoder.encode,
                            // which uses the platform default charset.
                            String cmd = "http://"+data.get(position).get("ip")+":8060/input/713557?t=p&u="+ URLEncoder.encode("https://media.example/welcome.png");
                            Log.d("yoyoyo",cmd);
                            url = new URL(cmd);
                            huc = (HttpURLConnection) url.openConnection();
                            huc.setRequestMethod("POST");
                            // This status code is only logged; MainActivity opens whatever it is.
                            resCode = huc.getResponseCode();
                            Log.d("yoyoyo","cast Welcome "+String.valueOf(resCode));
                            Intent intent = new Intent(ConnectActivity.this, MainActivity.class);
                            ConnectActivity.this.startActivity(intent);
                            ConnectActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog_wait.dismiss();
                                    DataHolder.getInstance().showInterstitialAd(context);
                                }
                          });
                        }

                   else{
                        ConnectActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog_wait.dismiss();
                                Toast.makeText(ConnectActivity.this, "something went wrong. please try again", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } catch (IOException | InterruptedException e) {
                    ConnectActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog_wait.dismiss();
                            Toast.makeText(ConnectActivity.this, "something went wrong. please try again", Toast.LENGTH_LONG).show();
                        }
                    });
                } }
                });
                myThread.start();

            }

        });
        mySwipeRefreshLayout = findViewById(R.id.swiperefresh);

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        connect_warn.setVisibility(View.GONE);
                        NativeBannerCard.setVisibility(View.GONE);

                        // The list is cleared and the adapter told before rescanning, so the old
                        // entries disappear at once.
                        data.clear();
                    	adapter.notifyDataSetChanged();
                        getDeviceList();
                    }
                }
        );
        // setRefreshing(true) only shows the spinner and does not call onRefresh. The first scan
        // is therefore started by the explicit call below.
        if (!mySwipeRefreshLayout.isRefreshing())
            mySwipeRefreshLayout.setRefreshing(true);

        getDeviceList();
    }


  /**
   * Called from the scan's UI runnable for every device found, so each hit starts another native
   * ad load into the same TemplateView. With ads off, it hides the card the caller has just made
   * visible.
   */
  private void loadNativeBanner() {
        if (SAdShow.contains("yes")) {
            AdLoader adLoader = new AdLoader.Builder(this, SNativeAdvanceAd)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            NativeTemplateStyle styles = new
                                    NativeTemplateStyle.Builder().build();
                            TemplateView template = findViewById(R.id.NativeBannerConnect);
                            template.setStyles(styles);
                            template.setNativeAd(nativeAd);
                        }
                    })
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());

        } else {
            NativeBannerCard.setVisibility(View.GONE);
        }
    }


     /**
      * Walks every interface and every non-loopback address in order and returns the first match.
      * With useIPv4 that is the first address matching the dotted-quad regex; otherwise it is the
      * first non-matching address, with any zone suffix cut. Returns "" when nothing matches or
      * any exception occurs. For example, "fe80::1%wlan0" becomes "FE80::1" after toUpperCase and
      * the cut.
      */
     public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = Pattern.compile("^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$").matcher(sAddr).matches();
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone index
                                return delim<0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
        return "";
    }


    public void getDeviceList() {

        // When Wi-Fi is connected, the address comes from WifiManager, and formatIpAddress turns
        // its int into dotted text. Otherwise it falls back to the first IPv4 address on any
        // interface.
        NetworkInfo activeNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final String myip;  
          WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
             
         if (activeNetwork.isConnected()){
             myip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
          }
         else
          { wm.getDhcpInfo();
            myip =getIPAddress(true);
          }
        Log.d("yoyoyo","phone ip "+myip);
        // Synchronized because up to 256 scan threads add to it at the same time.
        final List<JSONObject> result = Collections.synchronizedList(new ArrayList<JSONObject>());
        String[] arr = myip.split("\\.");
        if(arr.length > 2) {
            // The phone's own address is stored under "AIP" only when it has at least three
            // octets.
            myEditor.putString("AIP",myip);
            myEditor.commit();
            // probe every host of the local /24 subnet on the Roku ECP port
            String ip = arr[0] + "." + arr[1] + "." + arr[2] + ".";
            for (int i = 0; i < 256; i++) {
                final String newip = ip + i;
                Thread myThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL("http://" + newip + ":8060");
                        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                        // This is a plain GET; any status other than 200 is skipped silently apart
                        // from the disconnect.
                        int resCode = huc.getResponseCode();
                        if (resCode == 200) {
                            Log.d("mip", "passed " + newip);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(huc.getInputStream()));
                            String uline = "";
                           // The reply is scanned line by line, so a name is found only when its
                           // opening and closing tags share one line. Each matching line adds one
                           // entry.
                           while ((uline = reader.readLine()) != null) {
                                if (uline.contains("friendlyName")) {
                                    Pattern tags = Pattern.compile("<friendlyName>(.+?)</friendlyName>", Pattern.DOTALL);
                                    final Matcher matcher = tags.matcher(uline);
                                    // A line that mentions friendlyName but has no complete tag
                                    // pair is skipped, and reading continues.
                                    if (!matcher.find()) continue;
                                    JSONObject obj = new JSONObject();
                                    obj.put("ip",newip);
                                    obj.put("name",matcher.group(1));
                                    result.add(obj);
                                    ConnectActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The runnable reads group(1) from a matcher that is
                                            // final per line, so the later UI update still sees
                                            // this line's match.
                                            Map<String, String> data2 = new HashMap<String, String>(2);
                                            data2.put("name", matcher.group(1));
                                            data2.put("ip", newip);
                                            data.add(data2);
                                            adapter.notifyDataSetChanged();
                                            // The first hit stops the spinner. The timer below
                                            // then skips the warning because data is no longer
                                            // empty.
                                            NativeBannerCard.setVisibility(View.VISIBLE);
                                            loadNativeBanner();
                                            mySwipeRefreshLayout.setRefreshing(false);

                                        }
                                    }); 
                                }
                            }
                            reader.close();
                        }
                        huc.disconnect();

                    } catch (IOException | JSONException e) {
                        Log.d("mip", "failed " + newip);
                    }
                }
            });
                myThread.start();
            }
                // Each scan gets its own Timer, which cancels itself in its task so its thread
                // ends. After 15000 ms it reads data.size() from the timer thread and shows the
                // warning only when the list is still empty.
                Timer timer=new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        if (!(data.size() > 0)){
                            ConnectActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mySwipeRefreshLayout.setRefreshing(false);
                                    connect_warn.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                },15000);             
        }
        else
        {
          // With no usable address, the spinner stops and the warning appears at once, without
          // starting any thread.
          mySwipeRefreshLayout.setRefreshing(false);
          connect_warn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Replaces the default back action with an exit dialog at the bottom. OK calls finishAffinity
     * to close this task's activities, and Cancel only dismisses the dialog.
     */
    @Override
    public void onBackPressed() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_demo);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View main = inflater.inflate(R.layout.dialog_demo, null);
        // The inflated view becomes the content, so lookups on main find the buttons and template
        // that are actually shown.
        dialog.setContentView(main);

        if (SAdShow.contains("yes")) {
            AdLoader adLoader = new AdLoader.Builder(this, SNativeAdvanceAd)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            NativeTemplateStyle styles = new
                                    NativeTemplateStyle.Builder().build();
                            TemplateView template = main.findViewById(R.id.bannerdialog_template);
                            template.setStyles(styles);
                            template.setNativeAd(nativeAd);
                        }
                    })
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());

        } else {
            // With ads off, the template is hidden, so the dialog shows only its buttons.
            TemplateView template = main.findViewById(R.id.bannerdialog_template);
            template.setVisibility(View.GONE);
        }

         Button ok_btn = main.findViewById(R.id.dialog_ok);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
         Button cancel_btn = main.findViewById(R.id.dialog_cancel);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setTitle("exit");
        dialog.show();
        // The window is set to full width after show(), once the dialog has its window.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

     
    /**
     * Builds the wait dialog the same way as the exit dialog. setCancelable(false) keeps back
     * presses and outside touches from closing it while requests run; only the click thread's
     * runnables dismiss it.
     */
    public void dialog_wait() {
        dialog_wait = new Dialog(this);
        dialog_wait.setContentView(R.layout.dialog_wait);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_wait, null);
        dialog_wait.setContentView(v);
        dialog_wait.setTitle("Wait");
        dialog_wait.setCancelable(false);
        Window window = dialog_wait.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

}
