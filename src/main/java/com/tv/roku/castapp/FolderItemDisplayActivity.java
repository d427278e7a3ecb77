/*
 * Shows the media files under one folder as a two-column grid and hands the whole list to
 * CastActivity when an item is tapped. The folder is the one chosen on the folder screen. onCreate
 * reads the folder name, folder path, media type and ad settings from shared preferences, then
 * calls runAfterPermission directly or after the matching read permission is granted.
 * runAfterPermission runs one of three MediaStore queries that match the folder path with LIKE.
 * Each query returns one map per file and also appends the same url, path and name to the
 * DataArray JSON field. On a tap, the JSON text and the tapped position are committed to
 * preferences before CastActivity starts.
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
import android.util.Log;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the adapter's itemClickListener, so item taps land in onPicClicked.
 */
public class FolderItemDisplayActivity extends AppCompatActivity implements itemClickListener {
    private Context context;
    /**
     * SCastMediaFolderName and SCastMediaFolderPath come from keys committed by the folder screen
     * before it starts this one; if those keys are absent, both hold unknown.
     */
    private String SNativeAdvanceAd, SBannerAd, SAdShow, SCastMedia,SCastMediaFolderName,SCastMediaFolderPath ;
    private ImageView BackList;
    TextView empty;
    ArrayList<Folder> folderlist;
    private SharedPreferences myPreferences;
    private SharedPreferences.Editor myEditor;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Item maps from the last scan, passed to Folder.createFolderList.
     */
    private List<Map<String, String>> roappsdata;
    /**
     * Receives one JSON object per scanned file and is never cleared in this class, so entries
     * from every scan in this instance remain in it.
     */
    private JSONArray DataArray = new JSONArray();
    private AdmobNativeAdAdapter admobNativeAdAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folderitem);
        context = this;
        myPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        myEditor = myPreferences.edit();
        // Records this screen under the Screen key.
        myEditor.putString("Screen", "FolderItem");
        myEditor.commit();
        SCastMediaFolderName = myPreferences.getString("CastMediaFolderName", "unknown");
        TextView CastMediaText = findViewById(R.id.CastMediaText);
        CastMediaText.setText(SCastMediaFolderName);
        SCastMediaFolderPath = myPreferences.getString("CastMediaFolderPath", "unknown");
        SCastMedia = myPreferences.getString("CastMedia", "unknown");
        SAdShow = myPreferences.getString("AdShow", "unknown");
        SNativeAdvanceAd = myPreferences.getString("NativeAdvanceAd", "unknown");
        SBannerAd = myPreferences.getString("BannerAd", "unknown");
        // Uses the same permission split as the folder screen: one read permission per media type
        // from API 33, and READ_EXTERNAL_STORAGE below it. An unexpected type throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            switch (SCastMedia) {
                case "Image":
                    Utils.sendEvent("ImageList");
                    if (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {
                        runAfterPermission();
                    }
                    break;
                case "Video":
                    Utils.sendEvent("VideoList");
                    if (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {
                        runAfterPermission();
                    }
                    break;
                case "Music":
                    Utils.sendEvent("MusicList");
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
            if (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            } else {
                runAfterPermission();
            }
        }
        BackList = findViewById(R.id.BackList);
        BackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomBackPressed();
            }
        });
    }

    private void CustomBackPressed() {
        finish();
    }
    /**
     * Queries the chosen folder's files, binds them to the grid, then sets up the banner. Because
     * the banner is built here rather than in onCreate, it appears only once media access is
     * granted, and each call adds a new AdView to the container.
     */
    public void runAfterPermission() {
        RecyclerView roFolderItem = findViewById(R.id.roFolderItem);
        switch (SCastMedia) {
            case "Image":
                roappsdata = getPicturePaths(SCastMediaFolderPath);
                break;
            case "Video":
                roappsdata = getVideoPaths(SCastMediaFolderPath);
                break;
            case "Music":
                roappsdata = getMusicPaths(SCastMediaFolderPath);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + SCastMedia);
        }
        folderlist = Folder.createFolderList(roappsdata);
        FolderListAdapter adapter = new FolderListAdapter( folderlist, this, this );
        // Both branches produce the same wrapper type; only the interval passed to adItemInterval
        // differs.
        if (SAdShow .contains( "yes")) {
            admobNativeAdAdapter = AdmobNativeAdAdapter.Builder.with( SNativeAdvanceAd, adapter, "custom" ).adItemInterval( 5 ).build();
        }
        else
        {
            admobNativeAdAdapter = AdmobNativeAdAdapter.Builder.with( SNativeAdvanceAd, adapter, "custom" ).adItemInterval( 10000000 ).build();
        }
        // The span count of 2 matches the grid's two columns.
        roFolderItem.addItemDecoration(new GridSpacingItemDecoration(2, 25, true));
        roFolderItem.setLayoutManager( new GridLayoutManager( FolderItemDisplayActivity.this, 2 ) );
        roFolderItem.setAdapter( admobNativeAdAdapter );
        LinearLayout ll = findViewById(R.id.adViewFolderItemBannerContainer);

        if (SAdShow .contains( "yes")) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(SBannerAd);
            ll.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The size is set before loadAd; with ads off, the container is hidden instead.
            adView.setAdSize(getAdSize());
            adView.loadAd(adRequest);
        }
        else
        {
            ll.setVisibility(View.GONE);
        }
    }
    /**
     * Width in dp for the anchored adaptive banner: 720 px at density 2.0 gives 360 dp, and the
     * cast drops any fraction.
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // A denial or an empty grant array only shows a toast, so neither the list nor the
                // banner is built.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
     * Returns one map per image whose DATA path contains SCastMediaFolderPath, newest first by
     * DATE_TAKEN. Keys are url (the file path), path (the folder rebuilt from the bucket name,
     * ending in a slash) and name (the display name). The pattern puts % on both sides, so files
     * in subfolders whose path contains the folder path also match.
     */
    public List<Map<String, String>> getPicturePaths(String SCastMediaFolderPath) {
        List<Map<String, String>> paths = new ArrayList<>();
        Uri allImagesuri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
        String selection = MediaStore.Images.Media.DATA + " like ? ";
        Cursor cursor = getContentResolver().query( allImagesuri, projection, selection, new String[]{"%" +SCastMediaFolderPath + "%"},MediaStore.Images.Media.DATE_TAKEN + " DESC" );
        // An empty result or a null cursor throws on first use, and a JSONException from put is
        // caught the same way. The empty catch then returns the list as it stands, so a failure
        // ends the scan at that row.
        try {
            if (cursor != null) {
                cursor.moveToFirst();
            }
            do {
                String name = cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DISPLAY_NAME) );
                String foldername = cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Images.Media.BUCKET_DISPLAY_NAME  ) );
                String datapath = cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA  ) );
                String folCombined=foldername+"/";
                // Rows whose path lacks the bucket name plus a slash are skipped. continue goes to
                // moveToNext, so no map or JSON entry is written for them.
                if (datapath.lastIndexOf(folCombined) < 0) continue;
                String folder = datapath.substring(0, datapath.lastIndexOf(folCombined));
                folder = folder + foldername + "/";
                    // There is no de-duplication here; every matching file produces a map.
                    Map<String, String> map = new HashMap<>( 3 );
                    map.put( "url", datapath );
                    map.put( "path", folder );
                    map.put( "name", name );
                    paths.add( map );

                // The same three values go into DataArray in the same order as paths, so each file
                // has the same index in both.
                JSONObject DataObject = new JSONObject();
                DataObject.put("url", datapath);
                DataObject.put("path",folder);
                DataObject.put("name",name);
                DataArray.put(DataObject);
            }while (cursor.moveToNext());

        } catch(Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        System.out.println("yoyo"+ paths);
        return paths;
    }

    /**
     * Video version of getPicturePaths, with the same LIKE filter, newest-first order, skip rule,
     * and map and JSON layout.
     */
    public List<Map<String, String>> getVideoPaths(String SCastMediaFolderPath) {
        List<Map<String, String>> paths = new ArrayList<>();
        Uri allVideoUri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
        String selection = MediaStore.Video.Media.DATA + " like ? ";
        Cursor cursor = getContentResolver().query( allVideoUri, projection, selection, new String[]{"%" +SCastMediaFolderPath + "%"},MediaStore.Video.Media.DATE_TAKEN + " DESC" );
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
                Map<String, String> map = new HashMap<>( 3 );
                map.put( "url", datapath );
                map.put( "path", folder );
                map.put( "name", name );
                paths.add( map );
                JSONObject DataObject = new JSONObject();
                DataObject.put("url", datapath);
                DataObject.put("path",folder);
                DataObject.put("name",name);
                DataArray.put(DataObject);

            }while (cursor.moveToNext());

        } catch(Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        System.out.println("yoyo"+ paths);
        return paths;
    }
    /**
     * Lists audio rows whose path contains the folder path, with no IS_MUSIC filter and no sort
     * order. On API 29 exactly, the folder comes from the bucket name; on other levels, from the
     * display name. path always ends with a slash and name is the file name.
     */
    public List<Map<String, String>> getMusicPaths(String SCastMediaFolderPath) {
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
                    MediaStore.Audio.Media.DATA, // absolute path to audio file
                    MediaStore.Audio.Media.DISPLAY_NAME // name of audio file
            };
        }
       String selection = MediaStore.Audio.Media.DATA + " like ? ";
        Cursor cursor =getContentResolver().query(allAudioUri, projection, selection,  new String[]{"%" +SCastMediaFolderPath + "%"}, null);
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
                    if (datapath.lastIndexOf(folCombined) < 0) continue;
                    folder = datapath.substring(0, datapath.lastIndexOf(folCombined));
                    // Logs the folder prefix under the musicname tag before the bucket name is
                    // appended.
                    Log.d("musicname", folder);
                    folder = folder + foldername ;
                    folder = folder + "/";
                    // Splitting on the quoted bucket name plus slash and taking the last piece
                    // gives the file name: /storage/emulated/0/Music/Rock/song.mp3 with bucket
                    // Rock yields song.mp3. Pattern.quote keeps regex characters in a folder name
                    // literal.
                    String Folderdatapath[]=datapath.split(Pattern.quote(foldername+ "/"));
                    name=Folderdatapath[Folderdatapath.length-1];
                }
                else
                {
                    name=cursor.getString( cursor.getColumnIndexOrThrow( MediaStore.Audio.Media.DISPLAY_NAME  ) );
                    // For song.mp3 in /storage/emulated/0/Music/Rock/song.mp3, this gives folder
                    // /storage/emulated/0/Music/Rock/ and foldername Rock. foldername is computed,
                    // but only name and path go into the map.
                    if (datapath.lastIndexOf("/" + name) < 0) continue;
                    folder = datapath.substring(0, datapath.lastIndexOf("/" + name));
                    Log.d("musicname", folder);
                    foldername = datapath.substring(folder.lastIndexOf("/") + 1, datapath.lastIndexOf(name) -1);
                    folder = folder + "/";
                }

                Map<String, String> map = new HashMap<>( 3 );
                map.put( "url", datapath );
                map.put( "path", folder );
                map.put( "name", name );
                paths.add( map );
                JSONObject DataObject = new JSONObject();
                DataObject.put("url", datapath);
                DataObject.put("path",folder);
                DataObject.put("name",name);
                DataArray.put(DataObject);

            }while (cursor.moveToNext());

        } catch(Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return paths;
    }
    @Override
    public void onPicClicked(String folderPath, String foldername, int position) {
        myEditor.putString("CastMediaData", DataArray.toString());
        myEditor.putInt("CastMediaPosition", position);
        myEditor.commit();
        startActivity(new Intent(FolderItemDisplayActivity.this, CastActivity.class));
        // The interstitial is requested after CastActivity has been started.
        DataHolder.getInstance().showInterstitialAd(context);
    }



}
