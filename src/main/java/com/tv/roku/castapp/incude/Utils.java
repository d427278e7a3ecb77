/*
 * Forwards a named event to App Center Analytics for usage tracking.
 */
package com.tv.roku.castapp.incude;

import com.microsoft.appcenter.analytics.Analytics;

public class Utils {
    public static void sendEvent(String name) {
        Analytics.trackEvent(name);
    }
}
