package com.tv.roku.castapp;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.AdSettings;
import standin.Tv;

/**
 * The start (mvn test -Dtest=Launch): runs the app under Robolectric, with two TV stand-ins and
 * the ad-settings stand-in on loopback, from its launcher screen until ConnectActivity lists the TVs.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Tv[] tvs = Phone.startTvs();
        AdSettings adSettings = AdSettings.begin();
        try {
            ConnectActivity connect = Phone.launch();
            ListView list = connect.findViewById(R.id.myListView);
            Phone.waitFor("both TVs", () -> list.getAdapter().getCount() == 2);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Map<?, ?> tv = (Map<?, ?>) list.getAdapter().getItem(i);
                System.out.println("TV listed: " + tv.get("name") + " at " + tv.get("ip"));
            }
        } finally {
            Phone.stop(tvs);
            adSettings.stop();
        }
    }
}
