/*
 * Alongside the ad check, a background thread probes every address in the device's IPv4 /24 and
 * logs the hosts that answer, without affecting navigation. NetworkRequest fetches the ad setting
 * from the URL in the app_adurl resource and reports it through onPost. On the polling path, a
 * one-second Timer checks DataHolder until an app-open ad is reported or the tick limit is
 * reached, and stopTimer then opens ConnectActivity. If setting up the request throws,
 * ConnectActivity opens immediately, and onDestroy cancels any timer still running.
 */
package com.tv.roku.castapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.tv.roku.castapp.incude.NetworkRequest;
import com.tv.roku.castapp.incude.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Splash screen: waits for the ad setting from app_adurl. If the setting contains "yes", it polls
 * for an app-open ad; otherwise it opens ConnectActivity straight away.
 */
public class SplashActivity extends AppCompatActivity {

    private ConnectivityManager connManager;
    /**
     * Created only on the "yes" path and null otherwise, which is what turns stopTimer and
     * onDestroy into no-ops.
     */
    Timer mTimer;
    /**
     * Tick counter read and incremented only on the Timer's background thread.
     */
    int sec = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Utils.sendEvent("Splash");
        connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        //ping
        Thread pingnet = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    pingLocal();
                } catch (Exception e) {
                }
            }
        });
        // Runs independently of the ad flow; pingLocal's outcome never affects navigation.
        pingnet.start();

        try {
            String appadurl = getResources().getString(R.string.app_adurl);
            NetworkRequest.MyInterFace mydetails = new NetworkRequest.MyInterFace() {
                @Override
                public void onPost(String s) {
                    if (s.contains("yes")) {
                        mTimer = new Timer();
                        //Set the schedule function and rate
                        TimerTask t = new TimerTask() {
                            @Override
                            public void run() {
                                // The first run is at 1 s, with sec 0. Runs with sec 0 through 5
                                // check for an ad. At 7 s, sec is 6 and the timer stops whether or
                                // not an ad is available, so the wait is at most about seven
                                // seconds.
                                if (sec > 5) {
                                    stopTimer();
                                } else {
                                    if (DataHolder.getInstance().avilableAppOpenAd()){
                                        stopTimer();
                                    }

                                }
                                System.out.println(sec);
                                // Still runs after stopTimer, because Timer.cancel does not
                                // interrupt the task that is currently executing.
                                sec++;
                            }
                        };
                        // A delay of 1000 ms and a period of 1000 ms; the task runs on the Timer's
                        // own thread, not the UI thread.
                        mTimer.schedule(t, 1000, 1000);
                    } else {
                        Intent startAgain = new Intent(SplashActivity.this, ConnectActivity.class);
                        startActivity(startAgain);
                    }
                }
            };
            NetworkRequest mynw = new NetworkRequest(SplashActivity.this, appadurl, mydetails);
            mynw.execute();
        }catch (Exception e){
            // Any exception while reading the resource or starting the request skips the ad wait
            // entirely.
            Intent startAgain = new Intent(SplashActivity.this, ConnectActivity.class);
            startActivity(startAgain);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) mTimer.cancel();
    }

    public void stopTimer(){
        // Does nothing if the timer was never created. This guard is only reached on the "yes"
        // path, where ConnectActivity is opened.
        if(mTimer!= null){
            mTimer.cancel();
            // purge removes the cancelled task from the timer's queue.
            mTimer.purge();
            Intent startAgain = new Intent(SplashActivity.this, ConnectActivity.class);
            startActivity(startAgain);
        }

    }

    /**
     * Takes this device's IPv4 address from the Wi-Fi connection when Wi-Fi is connected.
     * Otherwise it uses the first non-loopback IPv4 interface address. It then probes the 256
     * addresses that share its first three octets and logs each host that answers.
     */
    private void pingLocal() {
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ip;
        if (networkInfo.isConnected()) {
            final WifiInfo connectionInfo = wm.getConnectionInfo();
            final int ipAddress = connectionInfo.getIpAddress();
            // WifiInfo returns the address as an int in little-endian byte order, which is the
            // order formatIpAddress expects.
            ip = Formatter.formatIpAddress(ipAddress);
        } else {
            wm.getDhcpInfo();
            ip = getIPAddress(true);
        }
        InetAddress inetAddr;
        // The try wraps the whole scan, so an IOException on any single probe ends it.
        try {
            inetAddr = InetAddress.getByName(ip);
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddr);
            // The loop covers 0 to 255 inclusive, including the network address, the broadcast
            // address and this device itself.
            for (int i = 0; i <= 255; i++) {
                // Keeps everything up to and including the last dot and appends i, so a.b.c.d
                // yields a.b.c.0 through a.b.c.255.
                String currstr = ip.substring(0, ip.lastIndexOf('.') + 1) + i;
                InetAddress pingAddr = InetAddress.getByName(currstr);
                // The arguments are a TTL of 200 and a timeout of 5 ms. A null interface lets any
                // interface be used. With every host silent, the scan takes about 256 × 5 ms ≈ 1.3
                // s plus lookup time.
                if (pingAddr.isReachable(networkInterface, 200, 5)) {
                    Log.d("PING", pingAddr.getHostAddress());
                }
            }
        } catch (IOException ignored) {
        }
    }


    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * address of the requested family. For IPv6, the %zone suffix is cut off. Returns "" when
     * nothing matches or when enumeration throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Upper-casing only changes the hex letters of IPv6 text; dotted IPv4 text
                        // is unaffected.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        // Matches four dot-separated decimal numbers, each from 0 to 255. IPv6
                        // text contains colons, so it never matches.
                        boolean isIPv4 = Pattern.compile("^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$").matcher(sAddr).matches();
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
