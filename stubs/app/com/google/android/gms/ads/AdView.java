/* Stand-in for the Google Mobile Ads SDK (not served): no ad ever fills. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** An empty view: loadAd never fills it. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}
