// Stand-in for the StartApp ads SDK, which no registry serves: it keeps the spacing it is given.
package com.startapp.android.publish.adsCommon;

public class AutoInterstitialPreferences {

    public int secondsBetweenAds;

    public AutoInterstitialPreferences setSecondsBetweenAds(int seconds) {
        secondsBetweenAds = seconds;
        return this;
    }
}
