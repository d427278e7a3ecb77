/*
 * Tests the connect screen against TVs that answer on loopback addresses. Most tests start with
 * listed(), which waits until both TVs are listed, then pick a row by its "ip" value with tap().
 * They then check what the TV logged, the saved preferences, toasts, dialogs and which activity
 * opens next. Fields on the TV objects, such as launchStatus, installStatus and channels, are set
 * before the tap to steer the app into each branch.
 */
package com.tv.roku.castapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Tv;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest extends TvTest {
    @Test
    public void connectingLaunchesTheChannelCastsTheWelcomeImageAndOpensTheHub() throws Exception {
        ConnectActivity connect = listed();
        tap(connect, "127.0.0.1");
        // A successful connect must open the hub, MainActivity, as the next screen.
        assertEquals(MainActivity.class, Phone.next(connect).getClass());
        // The address of the connected TV is saved under the "RIP" preference key.
        assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(connect).getString("RIP", null));
        Tv tv = tvs[0];
        // The app launches channel 713557 before it casts anything.
        assertEquals("POST /launch/713557", tv.await("POST /launch/"));
        // The welcome image is cast after the launch as an input request with t=p and a
        // URL-encoded u parameter.
        assertEquals("POST /input/713557?t=p&u=" + URLEncoder.encode("https://media.example/welcome.png", "UTF-8"),
                tv.await("POST /input/"));
        // The wait dialog shown during connecting must close once the connect sequence is done.
        Phone.waitFor("the wait dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMissingChannelIsInstalledAndAnInstallRefusalSwitchesTheChannel() throws Exception {
        ConnectActivity connect = listed();
        Tv tv = tvs[1];
        // The two arrays pair up by index. With status 200 the channel stays 713557. With 503 or
        // 401 the refused install switches the channel to 15985, and the hub opens anyway.
        int[] installStatuses = {200, 503, 401};
        String[] channels = {"713557", "15985", "15985"};
        for (int i = 0; i < installStatuses.length; i++) {
            // Each round starts from channel 713557 again, because the previous round may have
            // switched it.
            DataHolder.getInstance().setChannel("713557");
            tv.installStatus = installStatuses[i] == 200 ? 0 : installStatuses[i];
            // Removing the channel from the TV forces the app down the install path.
            tv.channels.remove("713557");
            // Clearing the log makes sure the awaited install request belongs to this round.
            tv.requests.clear();
            tap(connect, "127.0.0.2");
            assertEquals(MainActivity.class, Phone.next(connect).getClass());
            assertEquals("POST /install/713557", tv.await("POST /install/"));
            assertEquals(channels[i], DataHolder.getInstance().getChannel());
        }
    }

    @Test
    public void anyOtherLaunchStatusShowsAToastAndOpensNothing() throws Exception {
        ConnectActivity connect = listed();
        // A launch status of 500 is neither success nor missing channel, so the app must show the
        // generic toast. It must also leave the install path untouched, which the last assertion
        // checks.
        tvs[0].launchStatus = 500;
        tap(connect, "127.0.0.1");
        Phone.waitFor("the toast", () -> "something went wrong. please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(connect).getNextStartedActivity());
        assertFalse(tvs[0].requests.toString().contains("/install/"));
    }

    @Test
    public void refreshingSweepsAgainWithoutListingATvTwice() throws Exception {
        ConnectActivity connect = listed();
        SwipeRefreshLayout swipe = connect.findViewById(R.id.swiperefresh);
        // The refresh listener sits in a non-public field of SwipeRefreshLayout, so reflection
        // reads it out and calls onRefresh directly, just as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // With the second TV stopped, a correct new sweep lists only the first TV.
        tvs[1].stop();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        ListView list = connect.findViewById(R.id.myListView);
        Phone.waitFor("the first TV again", () -> list.getAdapter().getCount() == 1);
        // The sleep and main-looper idle let late sweep results arrive. The count must still be 1,
        // so the refresh neither lists a TV twice nor keeps the stopped one.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("127.0.0.1", ((Map<?, ?>) list.getAdapter().getItem(0)).get("ip"));
    }

    @Test
    public void aTvWhoseNameIsSplitOverLinesIsLeftOutAndTheSweepGoesOn() throws Exception {
        // Sweep threads run off the main thread, so a process-wide handler collects their crashes
        // in a thread-safe list.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // A third TV whose name contains a newline.
        Tv split = new Tv("127.0.0.3", "Den\nTV").begin();
        try {
            ConnectActivity connect = listed();
            // Waiting for its first request proves the sweep reached this TV before the test
            // checks the results.
            split.await("GET /");
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(), crashes);
            // Only the two normal TVs are listed, and no crash was collected, so the split name
            // was skipped and the sweep kept going.
            assertEquals(2, ((ListView) connect.findViewById(R.id.myListView)).getAdapter().getCount());
        } finally {
            // Stopping the extra TV and restoring the old handler happens even when an assertion
            // fails, so later tests are unaffected.
            split.stop();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void withNoTvTheWarningShowsWhenTheTimerFires() throws Exception {
        // No TVs are started here, so tvs stays empty and the sweep finds nothing.
        ConnectActivity connect = Phone.launch();
        View warning = connect.findViewById(R.id.connect_warn);
        assertEquals(View.GONE, warning.getVisibility());
        Phone.waitFor("the warning", () -> warning.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) connect.findViewById(R.id.myListView)).getAdapter().getCount());
    }

    @Test
    public void backAsksBeforeLeavingAndOnlyOkLeaves() throws Exception {
        ConnectActivity connect = Phone.launch();
        connect.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Cancel closes the exit dialog and keeps the activity running. Only OK, on a second back
        // press, finishes it.
        exit.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(connect.isFinishing());

        connect.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(connect.isFinishing());
    }
}
