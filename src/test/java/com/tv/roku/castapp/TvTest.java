package com.tv.roku.castapp;

import android.widget.ListView;

import org.junit.After;

import java.util.Map;

import standin.Tv;

/** What the tests share: the two TVs of the start, listed by the app, and connecting to one. */
public abstract class TvTest {
    protected Tv[] tvs = {};

    @After
    public void stopTvs() {
        Phone.destroy(true);
        Phone.stop(tvs);
    }

    /** Launches the app with both TVs up and waits until both are listed. */
    protected ConnectActivity listed() throws Exception {
        tvs = Phone.startTvs();
        ConnectActivity connect = Phone.launch();
        ListView list = connect.findViewById(R.id.myListView);
        Phone.waitFor("both TVs", () -> list.getAdapter().getCount() == 2);
        return connect;
    }

    protected static void tap(ConnectActivity connect, String ip) {
        ListView list = connect.findViewById(R.id.myListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ip.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("ip"))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    /** Connects to the TV at 127.0.0.1 and returns the hub that the app opens; the TV's log starts empty. */
    protected MainActivity hub() throws Exception {
        ConnectActivity connect = listed();
        tap(connect, "127.0.0.1");
        MainActivity main = Phone.next(connect);
        tvs[0].await("GET /query/apps");
        tvs[0].requests.clear();
        return main;
    }
}
