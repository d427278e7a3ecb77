/*
 * Immutable record of one app entry: its image URL, id and device IP. The factory builds one
 * record per map from a parsed list, reading the keys "url", "id" and "ip"; a missing key leaves
 * that field null.
 */
package com.tv.roku.castapp.incude;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class App {
    private final String mImage;
    private final String mId;
    private final String mIp;

    public App( String image, String id, String ip) {
        mImage = image;
        mId = id;
        mIp = ip;
    }



    public String getImage() {
        return mImage;
    }
    public String getId() {
        return mId;
    }
    public String getIp() {
        return mIp;
    }


    public static ArrayList<App> createAppsList( List<Map<String, String>> listAppsMap) {
        ArrayList<App> apps = new ArrayList<App>();
        for( int i=0; i < listAppsMap.size();i++){
            apps.add(new App(listAppsMap.get(i).get("url"),listAppsMap.get(i).get("id"),listAppsMap.get(i).get("ip")));
        }


        return apps;
    }
}
