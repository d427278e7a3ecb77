/*
 * Immutable record of a folder's image, path and name; createFolderList turns a list of maps into
 * Folders in the same order.
 */
package com.tv.roku.castapp.incude;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Folder {
    private final String mImage;
    private final String mPath;
    private final String mName;

    public Folder( String image, String path, String name) {
        mImage = image;
        mPath = path;
        mName = name;
    }



    public String getImage() {
        return mImage;
    }
    public String getPath() {
        return mPath;
    }
    public String getName() {
        return mName;
    }


    /**
     * The keys are "url" (for the image), "path" and "name". A map lacking one gives a null field,
     * and an empty list gives an empty result.
     */
    public static ArrayList<Folder> createFolderList( List<Map<String, String>> listFolderMap) {
        ArrayList<Folder> folders = new ArrayList<Folder>();
        for( int i=0; i < listFolderMap.size();i++){
            folders.add(new Folder(listFolderMap.get(i).get("url"),listFolderMap.get(i).get("path"),listFolderMap.get(i).get("name")));
        }


        return folders;
    }
}
