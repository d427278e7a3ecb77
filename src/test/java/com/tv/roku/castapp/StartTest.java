/*
 * Tests the first screen after launch. The app must use its own Application as the DataHolder
 * singleton, list both TVs by name and address in any order, and save the first TV's address under
 * the "AIP" preference key.
 */
package com.tv.roku.castapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends TvTest {
    @Test
    public void launcherSweepsTheWifiAndListsEveryTvByNameAndAddress() throws Exception {
        ConnectActivity connect = listed();
        assertSame(RuntimeEnvironment.getApplication(), DataHolder.getInstance());

        ListView list = connect.findViewById(R.id.myListView);
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            // Rows are joined as name@ip in a set, because the sweep may list the TVs in either
            // order.
            rows.add(row.get("name") + "@" + row.get("ip"));
        }
        assertEquals(Set.of("Living Room TV@127.0.0.1", "Bedroom TV@127.0.0.2"), rows);
        assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(connect).getString("AIP", null));
    }
}
