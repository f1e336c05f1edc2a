// Stand-in for the StartApp ads SDK, which no registry serves: it shows no ad and makes no
// network call. It keeps what the app tells it where a test can read it.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    /** The last personalised-ads consent given, or null when none was given. */
    public static Boolean userConsent;

    /**
     * Ignores its arguments, whereas StartApp's SDK initialises itself with the given app ID.
     */
    public static void init(Context context, String id, boolean returnAds) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
        userConsent = enabled;
    }
}
