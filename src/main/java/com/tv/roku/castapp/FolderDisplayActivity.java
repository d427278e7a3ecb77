/*
 * Lists the device's media folders for the media type saved under the CastMedia preference (Image,
 * Video or Music) as a two-column grid, and opens the item screen for the folder the user taps.
 * onCreate reads the ad and media settings and sets up an optional banner. It then either calls
 * runAfterPermission directly or requests the matching read permission and lets
 * onRequestPermissionsResult call it on a grant. runAfterPermission runs one of three MediaStore
 * scans, each returning one map per distinct folder, and binds them through FolderListAdapter
 * wrapped in a native-ad adapter. A tap commits the folder name and path to shared preferences,
 * where FolderItemDisplayActivity reads them back.
 */
package com.tv.roku.castapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.rvadapter.AdmobNativeAdAdapter;
import com.tv.roku.castapp.incude.Folder;
import com.tv.roku.castapp.incude.FolderListAdapter;
import com.tv.roku.castapp.incude.GridSpacingItemDecoration;
import com.tv.roku.castapp.incude.Utils;
import com.tv.roku.castapp.incude.itemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the adapter's itemClickListener, so folder taps arrive in onPicClicked.
 */
public class FolderDisplayActivity extends AppCompatActivity implements itemClickListener {
    private Context context;
    /**
     * Read once in onCreate. SCastMedia chooses the permission, the scan and the header text.
     * SAdShow is tested with contains("yes"), so any stored value containing that text turns ads
     * on.
     */
    private String SNativeAdvanceAd,SBannerAd,SAdShow, SCastMedia;
    private ImageView BackList;
    /**
     * Rebuilt from the scan results on each runAfterPermission call.
     */
    ArrayList<Folder> folderlist;
    private SharedPreferences myPreferences;
    private SharedPreferences.Editor myEditor;
    /**
     * One request code is shared by all four permission requests, and onRequestPermissionsResult
     * acts only on this code.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    private AdmobNativeAdAdapter admobNativeAdAdapter;
    /**
     * Assigned in onCreate before the permission check, because runAfterPermission may run inside
     * onCreate and changes this container's visibility.
     */
    private LinearLayout ll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        context = this;
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        myEditor = myPreferences.edit();
        // Records the current screen under the Screen key; commit writes synchronously before
        // returning.
        myEditor.putString("Screen", "Folder");
        myEditor.commit();
        SCastMedia = myPreferences.getString("CastMedia", "unknown");
        TextView CastMediaText = findViewById(R.id.CastMediaText);
        CastMediaText.setText(SCastMedia + " Group");
        SAdShow = myPreferences.getString("AdShow", "unknown");
        SNativeAdvanceAd = myPreferences.getString("NativeAdvanceAd", "unknown");
        SBannerAd = myPreferences.getString("BannerAd", "unknown");
        ll = findViewById(R.id.adViewFolderBannerContainer);
        // With the default unknown, or any value not containing yes, no AdView is created and the
        // container is hidden.
        if (SAdShow .contains( "yes")) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(SBannerAd);
            ll.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The adaptive size is set before loadAd is called.
            adView.setAdSize(getAdSize());
            adView.loadAd(adRequest);
        }
        else
        {
            ll.setVisibility(View.GONE);
        }

        // From API 33 each media type has its own read permission, so only the one for the chosen
        // type is requested; older releases use READ_EXTERNAL_STORAGE for all three. Any other
        // CastMedia value, including the default unknown, throws here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            switch (SCastMedia) {
                case "Image":
                    Utils.sendEvent("ImageFolder");
                    if (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {
                        runAfterPermission();
                    }
                    break;
                case "Video":
                    Utils.sendEvent("VideoFolder");
                    if (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {
                        runAfterPermission();
                    }
                    break;
                case "Music":
                    Utils.sendEvent("MusicFolder");
                    if (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {
                        runAfterPermission();
                    }
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + SCastMedia);
            }
        }
        else
        {
            // Below API 33 the media type is not checked here; an unexpected value throws later,
            // in runAfterPermission.
            if (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                runAfterPermission();
            }
        }
        BackList = findViewById(R.id.BackList);
        // The on-screen back arrow only finishes this activity.
        BackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomBackPressed();
            }
        });

    }
    /**
     * Converts the display width from pixels to density-independent pixels for the anchored
     * adaptive banner. For example, 1080 px at density 2.75 gives 392.7, which the int cast
     * truncates to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void CustomBackPressed() {
        finish();
    }

    /**
     * Scans MediaStore for the current media type and binds the folder grid. It runs from onCreate
     * when the permission is already held, or from onRequestPermissionsResult after a grant. Each
     * run adds another spacing decoration to the same RecyclerView.
     */
    public void runAfterPermission() {
        RecyclerView roFolders = findViewById(R.id.roFolders);
        List<Map<String, String>> recentPaths;
        switch (SCastMedia) {
            case "Image":
                recentPaths = getPicturePaths();
                break;
            case "Video":
                recentPaths = getVideoPaths();

                break;
            case "Music":
                recentPaths = getMusicPaths();

                break;
            default:
                throw new IllegalStateException("Unexpected value: " + SCastMedia);
        }
        // A non-empty result makes the banner container visible, even if onCreate hid it, and
        // hides the IGwarning view. With no folders, both keep their previous state.
        if(recentPaths.size()>0)
        {
            ll.setVisibility(View.VISIBLE);
            TextView IGwarning = findViewById(R.id.IGwarning);
            IGwarning.setVisibility(View.GONE);
        }
        folderlist = Folder.createFolderList(recentPaths);
        FolderListAdapter adapter = new FolderListAdapter(folderlist, this,  this);
        if (SAdShow .contains( "yes")) {
            // Both branches wrap the list adapter the same way, so the RecyclerView always
            // receives an AdmobNativeAdAdapter; only the value given to adItemInterval differs.
            admobNativeAdAdapter = AdmobNativeAdAdapter.Builder.with( SNativeAdvanceAd, adapter, "custom" ).adItemInterval( 5 ).build();
        }
        else
        {
            admobNativeAdAdapter = AdmobNativeAdAdapter.Builder.with( SNativeAdvanceAd, adapter, "custom" ).adItemInterval( 10000000 ).build();
        }
        // The span count of 2 matches the two columns of the GridLayoutManager set next.
        roFolders.addItemDecoration(new GridSpacingItemDecoration(2, 25, true));
        roFolders.setLayoutManager( new GridLayoutManager(FolderDisplayActivity.this, 2) );
        roFolders.setAdapter( admobNativeAdAdapter );
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // A denial, or an empty grant array from a cancelled request, only shows a toast,
                // so the grid is never bound.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runAfterPermission();
                } else {
                    Toast.makeText( getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT ).show();
                }
                return;
            }
            // other 'case' lines to check for other
            // permissions this app might request
        }
    }

    /**
     * Returns one map per distinct image folder with keys url, path and name. url is the first
     * image seen in that folder, which is the newest because rows come sorted by DATE_TAKEN
     * descending. path is the folder path ending in a slash, and name is the bucket display name.
     */
    public List<Map<String, String>> getPicturePaths() {
        List<String> Folders = new ArrayList<>();
        List<Map<String, String>> paths = new ArrayList<>();
        Uri allImagesuri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        };
        Cursor cursor = getContentResolver().query( allImagesuri, projection, null, null,MediaStore.Images.Media.DATE_TAKEN + " DESC" );
        // On an empty result moveToFirst fails and the first getString throws, and a null cursor
        // throws on first use. Both cases land in the empty catch, so the method returns the maps
        // collected so far, which is an empty list in those cases.
        try {
            if (cursor != null) {
                cursor.moveToFirst();
            }
            do {
                String name = cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DISPLAY_NAME) );
                String foldername = cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Images.Media.BUCKET_DISPLAY_NAME  ) );
                String datapath = cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA  ) );
                String folCombined=foldername+"/";
                // The folder path is rebuilt from the file path. For
                // /storage/emulated/0/DCIM/Camera/IMG_1.jpg with bucket Camera, the cut at the
                // last Camera/ gives /storage/emulated/0/DCIM/, and appending Camera/ restores the
                // folder. Rows whose path lacks the bucket name plus a slash are skipped; continue
                // in a do-while still runs moveToNext, so the loop advances.
                if (datapath.lastIndexOf(folCombined) < 0) continue;
                String folder = datapath.substring(0, datapath.lastIndexOf(folCombined));
                folder = folder + foldername + "/";

                // Folders holds every key already emitted, so each folder yields exactly one map.
                if (!Folders.contains( folder )) {
                    Folders.add( folder );
                    Map<String, String> map = new HashMap<>( 3 );
                    map.put( "url", datapath );
                    map.put( "path", folder );
                    map.put( "name", foldername );
                    paths.add( map );
                }

            }while (cursor.moveToNext());

        } catch(Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
// Prints the collected maps to standard output on every scan.
System.out.println("yoyo"+ paths);
        return paths;
    }

    /**
     * Runs the same folder scan as getPicturePaths over the video collection, newest first by
     * DATE_TAKEN.
     */
    public List<Map<String, String>> getVideoPaths() {
        List<String> Folders = new ArrayList<>();
        List<Map<String, String>> paths = new ArrayList<>();
        Uri allVideoUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        };
        Cursor cursor = getContentResolver().query( allVideoUri, projection, null, null,MediaStore.Video.Media.DATE_TAKEN + " DESC" );
        try {
            if (cursor != null) {
                cursor.moveToFirst();
            }
            do {
                String name = cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Video.Media.DISPLAY_NAME) );
                String foldername = cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Images.Media.BUCKET_DISPLAY_NAME  ) );
                String datapath = cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA  ) );
                String folCombined=foldername+"/";
                if (datapath.lastIndexOf(folCombined) < 0) continue;
                String folder = datapath.substring(0, datapath.lastIndexOf(folCombined));
                folder = folder + foldername + "/";

                // Only the first video seen in each folder becomes that folder's url.
                if (!Folders.contains( folder )) {
                    Folders.add( folder );
                    Map<String, String> map = new HashMap<>( 3 );
                    map.put( "url", datapath );
                    map.put( "path", folder );
                    map.put( "name", foldername );
                    paths.add( map );
                }

            }while (cursor.moveToNext());

        } catch(Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        System.out.println("yoyo"+ paths);
        return paths;
    }

    /**
     * Collects one map per folder holding audio rows with IS_MUSIC not zero, in the provider's
     * default order because no sort is given. On API 29 exactly, the folder comes from the bucket
     * name; on every other level, the file's display name is stripped from its path instead.
     */
    public List<Map<String, String>> getMusicPaths() {
        List<String> Folders = new ArrayList<>();
        List<Map<String, String>> paths = new ArrayList<>();
        Uri allAudioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            projection = new String[]{
                    MediaStore.Audio.Media.DATA, // absolute path to audio file
                    MediaStore.Audio.Media.BUCKET_DISPLAY_NAME // folder name
            };
        } else {
            projection = new String[]{
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATA, // absolute path to audio file
                    MediaStore.Audio.Media.DISPLAY_NAME // name of audio file
            };
        }
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        Cursor cursor =getContentResolver().query(allAudioUri, projection, selection, null, null);
        try {
            if (cursor != null) {
                cursor.moveToFirst();
            }
            do {
                String foldername = "";
                String folder = "";
                String name = "";
                String datapath = cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Audio.Media.DATA  ) );
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    foldername = cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Audio.Media.BUCKET_DISPLAY_NAME  ) );
                    String folCombined=foldername+"/";
                    // API 29 case: folder runs up to and including the bucket name, with no
                    // trailing slash; the slash is added when the key is built below.
                    if (datapath.lastIndexOf(folCombined) < 0) continue;
                    folder = datapath.substring(0, datapath.lastIndexOf(folCombined));
                    folder = folder + foldername ;
                }
                else
                {
                    name=cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Audio.Media.DISPLAY_NAME  ) );
                    // Other levels: for /storage/emulated/0/Music/Rock/song.mp3 named song.mp3,
                    // the cut at the last /song.mp3 gives folder /storage/emulated/0/Music/Rock.
                    // The text between folder's last slash and the slash before the name gives
                    // foldername Rock. Paths that do not contain a slash followed by the name are
                    // skipped.
                    if (datapath.lastIndexOf("/" + name) < 0) continue;
                    folder = datapath.substring(0, datapath.lastIndexOf("/" + name));
                    foldername = datapath.substring(folder.lastIndexOf("/") + 1, datapath.lastIndexOf(name) -1);
                }

                // Keys get a trailing slash in both branches, matching the path format of the
                // image and video scans.
                if (!Folders.contains( folder+"/" )) {
                    Folders.add(folder+"/" );
                    Map<String, String> map = new HashMap<>( 3 );
                    map.put( "url", datapath );
                    map.put( "path", folder+"/" );
                    map.put( "name", foldername );
                    paths.add( map );
                }

            }while (cursor.moveToNext());

        } catch(Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        System.out.println("yoyo"+ paths);
        return paths;
    }
    @Override
    public void onPicClicked(String folderPath, String foldername, int position) {
        myEditor.putString("CastMediaFolderName", foldername);
        myEditor.putString("CastMediaFolderPath", folderPath);
        myEditor.commit();
        startActivity(new Intent(FolderDisplayActivity.this, FolderItemDisplayActivity.class));
        // The shared DataHolder instance is asked to show an interstitial with this activity as
        // context, after the item screen has been started.
        DataHolder.getInstance().showInterstitialAd(context);
    }



}
