// Stand-in for the StartApp ads SDK, which no registry serves: it shows no ad and makes no
// network call. It keeps what the app tells it where a test can read it.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {

    /** The splash asked for last, or null when none was asked for. */
    public static SplashConfig splashShown;
    public static AutoInterstitialPreferences autoInterstitialPreferences;
    public static int backPressedCount;

    /**
     * Does nothing, while StartApp's own disableSplash turns its splash ad off. splashShown keeps
     * its value.
     */
    public static void disableSplash() {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        splashShown = config;
    }

    public static void disableAutoInterstitial() {
    }

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
        autoInterstitialPreferences = preferences;
    }

    public static void onBackPressed(Context context) {
        backPressedCount++;
    }
}
