/*
 * Tests the hub and the screens it opens, always through a connection to the TV at 127.0.0.1. The
 * helpers hub(), remote() and webCast() come in with an empty request log, so assertions can
 * compare exact request lists through sent(). The tests check tile navigation, the channel list
 * and launch, every remote key, keyboard text entry, the fallback order of the mirroring intents,
 * and stream casting by type. The TV's activeApp field and stop() steer whether the app launches
 * the channel first and whether casting fails.
 */
package com.tv.roku.castapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.Tv;

@RunWith(RobolectricTestRunner.class)
public class HubTest extends TvTest {

    @Test
    public void theFourTilesOpenTheirScreens() throws Exception {
        MainActivity main = hub();
        int[] tiles = {R.id.mainCast, R.id.mainMirror, R.id.mainWebCast, R.id.mainRemote};
        // Tiles and screens pair up by index. Each click must start exactly the paired activity
        // class.
        Class<?>[] screens = {CastList.class, MirrorActivity.class, WebCastActivity.class, RemoteActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theTvsChannelsShowWithTheirIconsAndATapLaunchesOne() throws Exception {
        ConnectActivity connect = listed();
        tap(connect, "127.0.0.1");
        MainActivity main = Phone.next(connect);
        Tv tv = tvs[0];
        RecyclerView apps = main.findViewById(R.id.roApps);
        // The TV reports three channels, and the app then asks for an icon for each one by its id.
        Phone.waitFor("the channels", () -> apps.getAdapter() != null && apps.getAdapter().getItemCount() == 3);
        Phone.waitFor("their icons", () -> tv.requests.containsAll(
                List.of("GET /query/icon/713557", "GET /query/icon/12", "GET /query/icon/2285")));
        Phone.waitFor("the channel tiles", () -> apps.findViewHolderForAdapterPosition(1) != null);
        // Tapping the tile at position 1 launches channel 12, the second channel asked for.
        apps.findViewHolderForAdapterPosition(1).itemView.performClick();
        tv.await("POST /launch/12");
    }

    private static List<String> sent(Tv tv, String method) {
        // The list is copied while its lock is held, because requests arrive on other threads.
        synchronized (tv.requests) {
            return tv.requests.stream().filter(request -> request.startsWith(method)).collect(Collectors.toList());
        }
    }

    private RemoteActivity remote() throws Exception {
        MainActivity main = hub();
        main.findViewById(R.id.mainRemote).performClick();
        return Phone.next(main);
    }

    @Test
    public void everyRemoteButtonSendsItsKey() throws Exception {
        RemoteActivity remote = remote();
        // A LinkedHashMap keeps the buttons in insertion order, so the keys are pressed and
        // awaited one at a time in a fixed sequence.
        Map<Integer, String> keys = new LinkedHashMap<>();
        keys.put(R.id.btnPower, "PowerOff");
        keys.put(R.id.btnAvTv, "InputAV1");
        keys.put(R.id.btnBack, "Back");
        keys.put(R.id.btnHome, "Home");
        keys.put(R.id.btnInfo, "Info");
        keys.put(R.id.btnArrowUp, "Up");
        keys.put(R.id.btnArrowLeft, "Left");
        keys.put(R.id.btnArrowRight, "Right");
        keys.put(R.id.btnArrowBottom, "Down");
        keys.put(R.id.btnOk, "Select");
        keys.put(R.id.btnMute, "VolumeMute");
        keys.put(R.id.btnSync, "InstantReplay");
        keys.put(R.id.btnVolUp, "VolumeUp");
        keys.put(R.id.btnVolDown, "VolumeDown");
        keys.put(R.id.btnChUp, "ChannelUp");
        keys.put(R.id.btnChDown, "ChannelDown");
        keys.put(R.id.btnHdmi1, "InputHDMI1");
        keys.put(R.id.btnHdmi2, "InputHDMI2");
        keys.put(R.id.btnHdmi3, "InputHDMI3");
        keys.put(R.id.btnHdmi4, "InputHDMI4");
        keys.put(R.id.btnTunder, "InputTuner");
        keys.put(R.id.btnRev, "Rev");
        keys.put(R.id.btnPlayPause, "Play");
        keys.put(R.id.btnFor, "Fwd");
        for (Map.Entry<Integer, String> key : keys.entrySet()) {
            remote.findViewById(key.getKey()).performClick();
            assertEquals("POST /keypress/" + key.getValue(), tvs[0].await("POST /keypress/" + key.getValue()));
        }
    }

    @Test
    public void theKeyboardSendsTypedTextLetterByLetterAndNothingOtherwise() throws Exception {
        RemoteActivity remote = remote();
        // Three rounds. Empty text with OK sends nothing. A null entry types "ignored" but presses
        // Cancel, so it sends nothing. "h i#" with OK sends one Lit_ keypress per character,
        // including the space.
        String[] texts = {"", null, "h i#"};
        for (String text : texts) {
            remote.findViewById(R.id.btnKeyboard).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(text == null ? "ignored" : text);
            dialog.getButton(text == null ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waiting for the last character first, then comparing all POSTs, proves the text arrived
        // in order and the first two rounds sent nothing.
        tvs[0].await("POST /keypress/Lit_#");
        assertEquals(List.of("POST /keypress/Lit_h", "POST /keypress/Lit_ ", "POST /keypress/Lit_i", "POST /keypress/Lit_#"), sent(tvs[0], "POST"));
    }

    @Test
    public void mirroringOpensTheFirstSettingsScreenThePhoneHas() throws Exception {
        MainActivity main = hub();
        main.findViewById(R.id.mainMirror).performClick();
        MirrorActivity mirror = Phone.next(main);
        // With activity checking on, starting an intent that no activity resolves fails. So the
        // first click, with no handlers, must show "Device not supported".
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String[] actions = {"android.settings.CAST_SETTINGS", "com.samsung.wfd.LAUNCH_WFD_PICKER_DLG", "android.settings.WIFI_DISPLAY_SETTINGS"};

        mirror.findViewById(R.id.StratMirror).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Device not supported", ShadowToast.getTextOfLatestToast());
        // Each round adds a handler for one more action, and the started intent must be the newest
        // one. So the app prefers WIFI_DISPLAY_SETTINGS over the second action, and the second
        // action over CAST_SETTINGS.
        for (String action : actions) {
            ResolveInfo handler = new ResolveInfo();
            handler.activityInfo = new ActivityInfo();
            handler.activityInfo.packageName = "settings";
            handler.activityInfo.name = action;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), handler);
            mirror.findViewById(R.id.StratMirror).performClick();
            assertEquals(action, shadowOf(mirror).getNextStartedActivity().getAction());
        }
    }

    private WebCastActivity webCast() throws Exception {
        MainActivity main = hub();
        main.findViewById(R.id.mainWebCast).performClick();
        return Phone.next(main);
    }

    private static void cast(WebCastActivity webCast, int type, String url) {
        ((Spinner) webCast.findViewById(R.id.mySpinner)).setSelection(type);
        ((TextInputEditText) webCast.findViewById(R.id.StreamURL)).setText(url);
        webCast.findViewById(R.id.submitStream).performClick();
    }

    @Test
    public void aStreamIsSentAsItsTypeLaunchingTheChannelOnlyWhenItIsNotInFrontAndAGoneTvShowsCastingFailed() throws Exception {
        WebCastActivity webCast = webCast();
        Tv tv = tvs[0];
        // The space in the file name is first turned into %20 and then URL-encoded as part of u.
        // The name without its extension becomes videoName "My Clip", form-encoded as My+Clip, and
        // the extension gives videoFormat mp4.
        String u = "http://media.example/show/My Clip.mp4";
        cast(webCast, 0, u);
        assertEquals("POST /input/713557?t=v&u=" + URLEncoder.encode(u.replace(" ", "%20"), "UTF-8")
                + "&videoName=My+Clip&k=(null)&videoFormat=mp4", tv.await("POST /input/"));
        Phone.waitFor("the playing toast", () -> ShadowToast.showedToast("Playing on Roku"));
        assertTrue(ShadowToast.showedToast("Casting to Roku"));
        // Only one POST was sent, so the app sent no launch while the channel was already in
        // front.
        assertEquals(1, sent(tv, "POST").size());

        // Once activeApp is cleared, the TV reports nothing in front, so the app's first POST must
        // be the launch of 713557.
        tv.activeApp = null;
        tv.requests.clear();
        u = "http://media.example/song.mp3";
        cast(webCast, 1, u);
        // Audio takes songname and songFormat from the file name and extension, plus a fixed album
        // art URL.
        assertEquals("POST /input/713557?t=a&u=" + URLEncoder.encode(u, "UTF-8") + "&songname=song&songFormat=mp3&albumarturl="
                + URLEncoder.encode("https://cdn.example/music.png", "UTF-8"), tv.await("POST /input/"));
        assertEquals("POST /launch/713557", sent(tv, "POST").get(0));

        tv.requests.clear();
        u = "http://media.example/photo.jpg";
        cast(webCast, 2, u);
        assertEquals("POST /input/713557?t=p&u=" + URLEncoder.encode(u, "UTF-8"), tv.await("POST /input/"));

        // Once the TV is stopped, the same picture cast must end in the "Casting Failed" toast.
        tv.stop();
        cast(webCast, 2, u);
        Phone.waitFor("the failure toast", () -> ShadowToast.showedToast("Casting Failed"));
    }

    @Test
    public void aUrlWithoutSlashOrDotIsRefused() throws Exception {
        WebCastActivity webCast = webCast();
        for (String url : new String[] {"media.example", "http://localhost/stream"}) {
            // Resetting the toasts makes sure the latest one comes from this attempt.
            ShadowToast.reset();
            cast(webCast, 0, url);
            assertEquals("Please Check Stream URL", ShadowToast.getTextOfLatestToast());
        }
        // The pause gives a wrongly sent request time to reach the TV before the log is checked
        // for POSTs.
        Thread.sleep(300);
        assertEquals(List.of(), sent(tvs[0], "POST"));
    }
}
