/*
 * Callback that receives a tapped grid item's path, name and position.
 */
package com.tv.roku.castapp.incude;

public interface itemClickListener {
    void onPicClicked( String path, String name, int pos );
}
