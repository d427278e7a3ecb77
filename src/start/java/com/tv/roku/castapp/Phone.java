package com.tv.roku.castapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;


import com.microsoft.appcenter.AppCenter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Tv;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The phone under Robolectric: its Wi-Fi, and the screens the app opens. Used by the start and the tests. */
public class Phone {
    /** The screens that next created and that are not destroyed yet. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Starts the two TVs of the start: one at 127.0.0.1 with the app's channel 713557, one at 127.0.0.2 without it. */
    public static Tv[] startTvs() throws IOException {
        return new Tv[] {
                new Tv("127.0.0.1", "Living Room TV", "713557=Media Player", "12=Movies", "2285=Music").begin(),
                new Tv("127.0.0.2", "Bedroom TV", "12=Movies").begin()};
    }

    public static void stop(Tv[] tvs) {
        for (Tv tv : tvs) {
            tv.stop();
        }
    }

    /** Connects the phone's Wi-Fi at address, so that the app's sweeps stay on that /24. */
    public static void wifiAt(String address) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(address));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // Analytics keeps its logs on the phone: no run may send them to App Center's servers.
        AppCenter.setNetworkRequestsAllowed(false);
    }

    /** Runs the main looper until done holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next screen that the app starts, and creates it as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent[] started = new Intent[1];
        waitFor("a screen after " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<T> screen = (Class<T>) Class.forName(started[0].getComponent().getClassName());
        System.out.println("Screen: " + screen.getSimpleName());
        ActivityController<T> created = Robolectric.buildActivity(screen, started[0]).setup();
        screens.add(created);
        return created.get();
    }

    /** Destroys, as Android does, the screens that have finished; or all of them, as when the app's process ends. */
    public static void destroy(boolean all) {
        screens.removeIf(screen -> {
            if (all || screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                return true;
            }
            return false;
        });
    }

    /** Starts the manifest's launcher activity with the Wi-Fi at 127.0.0.1, and follows it to ConnectActivity. */
    public static ConnectActivity launch() throws Exception {
        screens.clear();
        wifiAt("127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> first = Class.forName(launcher.getComponent().getClassName());
        System.out.println("Screen: " + first.getSimpleName());
        Activity splash = Robolectric.buildActivity(first.asSubclass(Activity.class), launcher).setup().get();
        return next(splash);
    }
}
