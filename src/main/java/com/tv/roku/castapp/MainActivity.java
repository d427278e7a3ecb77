/*
 * Builds the hub screen shown after a TV is picked. Each of the four tiles starts one screen, and
 * the channel grid is filled from the TV's own app list. onCreate reads the TV address into
 * RokuIp. A worker thread then calls getApps, which fetches /query/apps on port 8060, pulls each
 * app id out with a regex and makes one map per id. That list is handed to AppListAdapter on the
 * UI thread. getApps builds its URLs from RokuIp, so it must only run after onCreate has read the
 * preference.
 */
package com.tv.roku.castapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tv.roku.castapp.incude.App;
import com.tv.roku.castapp.incude.AppListAdapter;
import com.tv.roku.castapp.incude.GridSpacingItemDecoration;
import com.tv.roku.castapp.incude.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hub opened once a TV is connected: tiles for casting, mirroring, web casting and the remote,
 * and a grid of the TV's channels, read from the address stored under "RIP".
 */
public class MainActivity extends AppCompatActivity {
    private SharedPreferences myPreferences;
    private LinearLayout mainCast, mainMirror, mainWebCast, mainRemote;
    private RecyclerView roApps;
    private String RokuIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.sendEvent("Main");

        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // getApps builds every URL from this value, so with no stored address the host in them is
        // the literal "unknown".
        RokuIp = myPreferences.getString("RIP", "unknown");

        mainCast = findViewById(R.id.mainCast);
        mainCast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CastList.class));
            }
        });
        mainMirror = findViewById(R.id.mainMirror);
        mainMirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MirrorActivity.class));
            }
        });
        mainWebCast = findViewById(R.id.mainWebCast);
        mainWebCast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WebCastActivity.class));
            }
        });
        mainRemote = findViewById(R.id.mainRemote);
        mainRemote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RemoteActivity.class));
            }
        });

        roApps = findViewById(R.id.roApps);
        // Offsets for 3 columns and spacing 25 with edges, by integer division: column 0 gets left
        // 25 and right 8, column 1 left 17 and right 16, column 2 left 9 and right 25.
        roApps.addItemDecoration(new GridSpacingItemDecoration(3, 25, true));
        // The span of 3 must match the decoration's spanCount, which takes each item's column as
        // position % 3.
        roApps.setLayoutManager(new GridLayoutManager(MainActivity.this, 3));
        // The HTTP call runs on a background thread; the adapter is set back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Map<String, String>> apps = getApps();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        roApps.setAdapter(new AppListAdapter(App.createAppsList(apps)));
                    }
                });
            }
        }).start();
    }

    /**
     * Returns one map per installed channel with keys "id", "url" (its icon) and "ip", read from
     * the TV's app list. An unreachable TV gives an empty list.
     */
    public List<Map<String, String>> getApps() {
        // Created before the try, so an IOException part way through the read still returns the
        // maps already added.
        List<Map<String, String>> apps = new ArrayList<>();
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("http://" + RokuIp + ":8060/query/apps").openConnection();
            // Any status other than 200 skips the body and returns an empty list.
            if (con.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // The lazy .+? stops at the first closing quote, so <app id="12" type="appl">
                // yields 12. The inner loop finds every app on a line, as when the whole reply
                // arrives on one line.
                Pattern tags = Pattern.compile("<app id=\"(.+?)\"");
                String line;
                while ((line = in.readLine()) != null) {
                    Matcher matcher = tags.matcher(line);
                    while (matcher.find()) {
                        Map<String, String> map = new HashMap<>(3);
                        map.put("id", matcher.group(1));
                        // Each tile's icon is fetched straight from the TV at /query/icon/<id>.
                        map.put("url", "http://" + RokuIp + ":8060/query/icon/" + matcher.group(1));
                        map.put("ip", RokuIp);
                        apps.add(map);
                    }
                }
            }
        } catch (IOException e) {
            // An unreachable TV, a refused connection or a broken read all land here and are only
            // logged.
            Log.d("yoyoyo", "apps " + e);
        }
        return apps;
    }
}
