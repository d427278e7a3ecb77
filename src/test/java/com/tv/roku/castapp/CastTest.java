/*
 * Robolectric tests of casting media to the first TV, walking the screens a user walks: hub,
 * CastList, FolderDisplayActivity, FolderItemDisplayActivity, CastActivity, each created by
 * Phone.next after a tap. Before each test makeMedia writes three files per kind under
 * MediaFiles.ROOT and registers MediaFiles as the MediaStore provider. After each test removeMedia
 * deletes everything under /storage and empties MediaFiles.MISNAMED. Tests then check the tiles
 * shown, the stored preferences, and what the Tv records in requests and fetched. Tests that list
 * folders call grant first.
 */
package com.tv.roku.castapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.json.JSONArray;

import standin.Tv;

@RunWith(RobolectricTestRunner.class)
public class CastTest extends TvTest {
    /**
     * KINDS, TILES and FILES are parallel: index i is the same kind in all three, and 2 is music.
     */
    private static final String[] KINDS = {"Image", "Video", "Music"};
    private static final int[] TILES = {R.id.mainCastImage, R.id.mainCastVideo, R.id.mainCastMusic};
    /** Per kind: the folder with two files (newest first), then the folder with one. */
    private static final String[][] FILES = {
            {"DCIM/Camera/new.png", "DCIM/Camera/old.png", "Pictures/Trips/beach.png"},
            {"Movies/Clips/two.mp4", "Movies/Clips/one.mp4", "Movies/Talks/talk.mp4"},
            {"Music/Album/second.mp3", "Music/Album/first.mp3", "Music/Live/encore.mp3"}};

    @Before
    public void makeMedia() throws Exception {
        for (String[] files : FILES) {
            long time = 1_600_000_000_000L;
            // Written oldest first so each later file gets a later time: files[1] at
            // 1_600_000_060_000, files[2] at 1_600_000_120_000, files[0] at 1_600_000_180_000.
            // That makes files[0] the newest file and its folder the newest folder.
            for (String path : new String[] {files[1], files[2], files[0]}) {
                File file = new File(MediaFiles.ROOT, path);
                file.getParentFile().mkdirs();
                if (path.endsWith(".png")) {
                    // Images are real PNGs of 320 by 240, so anything that decodes them gets a
                    // picture.
                    ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", file);
                } else {
                    // Other kinds are zero bytes, 4096 plus the path length; Movies/Clips/two.mp4
                    // gives 4116 bytes.
                    Files.write(file.toPath(), new byte[4096 + path.length()]);
                }
                file.setLastModified(time += 60_000);
            }
        }
        // Public media directories resolve under the same root the files were written to.
        ShadowEnvironment.setExternalStoragePublicDirectory(MediaFiles.ROOT.toPath());
        // Registered under MediaStore.AUTHORITY so the app's MediaStore queries reach MediaFiles.
        Robolectric.buildContentProvider(MediaFiles.class).create(MediaStore.AUTHORITY);
    }

    @After
    public void removeMedia() throws Exception {
        // MISNAMED is static and would otherwise carry into the next test.
        MediaFiles.MISNAMED.clear();
        try (Stream<File> files = Files.walk(new File("/storage").toPath()).map(java.nio.file.Path::toFile)) {
            // Reverse order puts every path before its parent directory, so each directory is
            // empty by the time its turn comes.
            files.sorted(Comparator.reverseOrder()).forEach(File::delete);
        }
    }

    private static void grant() {
        // Grants all three media permissions so no folder screen stops to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    private CastList castList() throws Exception {
        // hub() gives the MainActivity, whose Cast tile opens CastList.
        MainActivity main = hub();
        main.findViewById(R.id.mainCast).performClick();
        return Phone.next(main);
    }

    /** The names shown on a grid's tiles. */
    private static List<String> names(Activity screen, int grid) {
        RecyclerView list = screen.findViewById(grid);
        // Waits until the last tile has a view holder, so every tile is bound before it is read; a
        // grid that stays empty fails this wait after 20 s.
        Phone.waitFor("the tiles", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.FolderName)).getText().toString());
        }
        return names;
    }

    private static <T extends Activity> T open(Activity screen, int grid, int position) throws Exception {
        // Called for its wait only; the names are not needed.
        names(screen, grid);
        ((RecyclerView) screen.findViewById(grid)).findViewHolderForAdapterPosition(position).itemView.performClick();
        return Phone.next(screen);
    }

    @Test
    public void eachKindTileStoresItsKindAndOpensTheFolders() throws Exception {
        CastList castList = castList();
        for (int i = 0; i < KINDS.length; i++) {
            // No permission is granted here, so only the stored kind and the started screen are
            // checked; getNextStartedActivity consumes each intent, so every pass sees its own.
            castList.findViewById(TILES[i]).performClick();
            assertEquals(KINDS[i], PreferenceManager.getDefaultSharedPreferences(castList).getString("CastMedia", null));
            assertEquals(FolderDisplayActivity.class.getName(), shadowOf(castList).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void foldersShowOneTileEachAndTheirFilesByName() throws Exception {
        grant();
        CastList castList = castList();
        for (int i = 0; i < KINDS.length; i++) {
            castList.findViewById(TILES[i]).performClick();
            FolderDisplayActivity folders = Phone.next(castList);
            assertEquals(View.GONE, folders.findViewById(R.id.IGwarning).getVisibility());
            List<String> shown = names(folders, R.id.roFolders);
            String[] expected = {folder(FILES[i][0]), folder(FILES[i][2])};
            // Music folders come in no fixed order, so both sides are sorted; for images and
            // videos the folder with the newest file must come first.
            if (i == 2) {
                shown.sort(null);
                Arrays.sort(expected);
            }
            assertEquals(Arrays.asList(expected), shown);

            // Opens the two-file folder at its shown position.
            FolderItemDisplayActivity files = open(folders, R.id.roFolders, shown.indexOf(folder(FILES[i][0])));
            List<String> fileNames = names(files, R.id.roFolderItem);
            List<String> expectedFiles = Arrays.asList(new File(FILES[i][0]).getName(), new File(FILES[i][1]).getName());
            if (i == 2) {
                fileNames.sort(null);
                expectedFiles.sort(null);
            }
            assertEquals(expectedFiles, fileNames);
        }
    }

    private static String folder(String path) {
        return new File(path).getParentFile().getName();
    }

    @Test
    public void withoutTheReadPermissionDenyingShowsAToastAndGrantingListsTheFolders() throws Exception {
        CastList castList = castList();
        castList.findViewById(R.id.mainCastImage).performClick();
        FolderDisplayActivity folders = Phone.next(castList);
        String[] permission = {Manifest.permission.READ_MEDIA_IMAGES};
        // The folder screen asks for exactly READ_MEDIA_IMAGES; the result is fed back with
        // request code 1.
        assertEquals(Arrays.asList(permission), Arrays.asList(shadowOf(folders).getLastRequestedPermission().requestedPermissions));
        folders.onRequestPermissionsResult(1, permission, new int[] {PackageManager.PERMISSION_DENIED});
        // Idling the main looper lets anything posted to the main thread run before the toast is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, folders.findViewById(R.id.IGwarning).getVisibility());

        folders.onRequestPermissionsResult(1, permission, new int[] {PackageManager.PERMISSION_GRANTED});
        // Granting now lists both image folders, the newest first.
        assertEquals(Arrays.asList("Camera", "Trips"), names(folders, R.id.roFolders));
    }

    /** Opens the cast screen for the first file of the folder with two, as the app gets there. */
    private CastActivity castFirst(CastList castList, int kind) throws Exception {
        castList.findViewById(TILES[kind]).performClick();
        FolderDisplayActivity folders = Phone.next(castList);
        FolderItemDisplayActivity files = open(folders, R.id.roFolders, names(folders, R.id.roFolders).indexOf(folder(FILES[kind][0])));
        // Position 0 is the first file tile of that folder.
        return open(files, R.id.roFolderItem, 0);
    }

    private static String served(String path) throws Exception {
        return URLEncoder.encode("http://127.0.0.1:8000" + path.substring("/storage".length()), "UTF-8");
    }

    @Test
    public void aTappedFileIsCastFromThePhonesServerAndTheTvFetchesIt() throws Exception {
        grant();
        CastList castList = castList();
        Tv tv = tvs[0];
        for (int i = 0; i < KINDS.length; i++) {
            // Only the video pass starts with no active channel on the TV, so only it must send a
            // launch, and before the input.
            tv.activeApp = i == 1 ? null : "713557";
            tv.requests.clear();
            tv.fetched.clear();
            CastActivity cast = castFirst(castList, i);
            String name = ((TextView) cast.findViewById(R.id.CastTitle)).getText().toString();
            // The file is found from the title shown, inside the two-file folder.
            File file = new File(MediaFiles.ROOT, new File(FILES[i][0]).getParent() + "/" + name);
            // The input request the TV received, compared whole below.
            String input = tv.await("POST /input/");
            Phone.waitFor("the fetch", () -> !tv.fetched.isEmpty());
            String base = name.substring(0, name.indexOf('.'));
            if (i == 0) {
                // An image is cast from its copy in the Rcti folder of the app's files dir, so the
                // URL and the fetched length are the copy's.
                File copy = new File(cast.getExternalFilesDir(null), "Rcti").listFiles()[0];
                assertEquals("POST /input/713557?t=p&u=" + served(copy.getPath()), input);
                assertEquals("200 " + copy.length(), tv.fetched.get(0));
            } else if (i == 1) {
                // The video name is the file name cut at its first dot, so two.mp4 gives
                // videoName=two.
                assertEquals("POST /input/713557?t=v&u=" + served(file.getPath()) + "&videoName=" + base + "&k=(null)&videoFormat=mp4", input);
                assertEquals("200 " + file.length(), tv.fetched.get(0));
                assertEquals("POST /launch/713557", tv.await("POST /launch/"));
                assertTrue(tv.requests.indexOf("POST /launch/713557") < tv.requests.indexOf(input));
            } else {
                assertEquals("POST /input/713557?t=a&u=" + served(file.getPath()) + "&songname=" + base + "&songFormat=mp3&albumarturl="
                        + URLEncoder.encode("https://cdn.example/music.png", "UTF-8"), input);
                assertEquals("200 " + file.length(), tv.fetched.get(0));
            }
            // With the channel already active, no launch is sent for image or music.
            if (i != 1) {
                assertEquals(-1, tv.requests.indexOf("POST /launch/713557"));
            }
            // CastMediaData stores the folder's path, with a trailing slash, in its first entry.
            assertEquals(file.getParent() + "/", new JSONArray(PreferenceManager.getDefaultSharedPreferences(cast)
                    .getString("CastMediaData", null)).getJSONObject(0).getString("path"));
            // A file from the other folder of the same kind is refused with 403.
            HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:8000/emulated/0/" + FILES[i][2]).openConnection();
            assertEquals(403, other.getResponseCode());
            // Leaves through the back arrow so the next pass starts again from CastList.
            back(cast);
        }
    }

    /** The user leaves the cast screen with its back arrow. */
    private static void back(CastActivity cast) {
        cast.findViewById(R.id.BackList).performClick();
        // Only finishing screens are destroyed, so CastList stays live for the next pass.
        Phone.destroy(false);
    }

    @Test
    public void aSongTheRetrieverCannotOpenStillCastsAndAnUnreachableTvShowsCastingFailed() throws Exception {
        grant();
        // Every music file makes the metadata retriever throw, so nothing is read from the file;
        // the cast must still go out with the default art URL.
        for (String path : FILES[2]) {
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(new File(MediaFiles.ROOT, path).getPath()),
                    new IllegalArgumentException("cannot open"));
        }
        CastList castList = castList();
        CastActivity cast = castFirst(castList, 2);
        assertTrue(tvs[0].await("POST /input/").endsWith("&albumarturl=" + URLEncoder.encode("https://cdn.example/music.png", "UTF-8")));
        back(cast);

        // With the TV's server stopped, the second cast can't reach it and must end in the failure
        // toast.
        tvs[0].stop();
        castFirst(castList, 2);
        Phone.waitFor("the failure toast", () -> ShadowToast.showedToast("Casting Failed"));
    }

    @Test
    public void aFileTheIndexNamesWronglyIsLeftOutAndTheFoldersAfterItStillShow() throws Exception {
        grant();
        for (String[] files : FILES) {
            // One odd file per kind, with that kind's extension (odd.png, odd.mp4, odd.mp3), sits
            // in Download and is listed in MISNAMED; Download must not appear among the folders.
            File odd = new File(MediaFiles.ROOT, "Download/odd" + files[0].substring(files[0].lastIndexOf('.')));
            odd.getParentFile().mkdirs();
            Files.write(odd.toPath(), new byte[16]);
            MediaFiles.MISNAMED.add(odd.getPath());
        }
        CastList castList = castList();
        for (int i = 0; i < KINDS.length; i++) {
            castList.findViewById(TILES[i]).performClick();
            List<String> shown = names(Phone.next(castList), R.id.roFolders);
            shown.sort(null);
            List<String> expected = Arrays.asList(folder(FILES[i][0]), folder(FILES[i][2]));
            expected.sort(null);
            assertEquals(expected, shown);
        }
    }

    @Test
    public void nextAndPreviousCastTheNeighboursUpToTheEndsAndTheControlsSendKeys() throws Exception {
        grant();
        CastList castList = castList();
        Tv tv = tvs[0];
        for (int i = 0; i < KINDS.length; i++) {
            tv.requests.clear();
            CastActivity cast = castFirst(castList, i);
            String first = ((TextView) cast.findViewById(R.id.CastTitle)).getText().toString();
            tv.await("POST /input/");
            // Cleared after the first cast, so the count below covers only the taps that follow.
            tv.requests.clear();
            cast.findViewById(R.id.BtnPre).performClick();
            // On the first file, Previous only shows a toast.
            assertEquals("No Media Before this", ShadowToast.getTextOfLatestToast());
            cast.findViewById(R.id.BtnNext).performClick();
            String second = ((TextView) cast.findViewById(R.id.CastTitle)).getText().toString();
            assertEquals(Set.of(new File(FILES[i][0]).getName(), new File(FILES[i][1]).getName()), Set.of(first, second));
            String sent = tv.await("POST /input/");
            // An image goes out as its Rcti copy; the other kinds carry the second file's name up
            // to its first dot.
            assertTrue(sent, sent.contains(i == 0 ? "Rcti" : URLEncoder.encode(second.substring(0, second.indexOf('.')), "UTF-8")));
            cast.findViewById(R.id.BtnNext).performClick();
            assertEquals("No Media After this", ShadowToast.getTextOfLatestToast());
            // Gives any request from the last Next 300 ms to arrive, so a count of one shows that
            // only the first Next cast anything.
            Thread.sleep(300);
            assertEquals(1, tv.requests.stream().filter(request -> request.startsWith("POST /input/")).count());

            // Images show BtnStop, which sends Home; video and music show BtnRewind, BtnFF and
            // BtnPP, which send Rev, Fwd and Play.
            int[] controls = i == 0 ? new int[] {R.id.BtnStop} : new int[] {R.id.BtnRewind, R.id.BtnFF, R.id.BtnPP};
            String[] keys = i == 0 ? new String[] {"Home"} : new String[] {"Rev", "Fwd", "Play"};
            for (int c = 0; c < controls.length; c++) {
                assertEquals(View.VISIBLE, cast.findViewById(controls[c]).getVisibility());
                cast.findViewById(controls[c]).performClick();
                tv.await("POST /keypress/" + keys[c]);
            }
            // The next kind starts with the channel active; the video pass clears it again itself.
            tv.activeApp = "713557";
            back(cast);
        }
    }

    /** An interstitial that has loaded, and tells on which activity it was shown. */
    private static class LoadedAd extends InterstitialAd {
        /**
         * Set by show; stays null until the app shows this ad.
         */
        private Activity shownOn;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        }

        @Override
        public void show(Activity activity) {
            shownOn = activity;
        }
    }

    /** Hands the app a loaded interstitial, with the pacing such that the next tap shows it. */
    private static LoadedAd adDue() {
        DataHolder data = DataHolder.getInstance();
        LoadedAd ad = new LoadedAd();
        // The ad is placed in DataHolder directly, with click at the threshold and msecprevious at
        // 0; a fresh ad per screen shows which screen showed it.
        data.mInterstitialAd = ad;
        data.click = data.clickthresold;
        data.msecprevious = 0;
        return ad;
    }

    @Test
    public void eachTappedScreenShowsTheDueInterstitialOnItself() throws Exception {
        grant();
        ConnectActivity connect = listed();
        LoadedAd onConnect = adDue();
        tap(connect, "127.0.0.1");
        MainActivity main = Phone.next(connect);
        // On ConnectActivity the ad is waited for, while on the later screens assertSame right
        // after the tap requires it to be shown within the tap.
        Phone.waitFor("the ad on ConnectActivity", () -> onConnect.shownOn == connect);
        main.findViewById(R.id.mainCast).performClick();
        CastList castList = Phone.next(main);

        LoadedAd onCastList = adDue();
        castList.findViewById(R.id.mainCastImage).performClick();
        assertSame(castList, onCastList.shownOn);
        FolderDisplayActivity folders = Phone.next(castList);
        LoadedAd onFolders = adDue();
        FolderItemDisplayActivity files = open(folders, R.id.roFolders, 0);
        assertSame(folders, onFolders.shownOn);
        LoadedAd onFiles = adDue();
        open(files, R.id.roFolderItem, 0);
        assertSame(files, onFiles.shownOn);
    }
}
