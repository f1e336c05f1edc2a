// Stand-in for the StartApp ads SDK, which no registry serves: it keeps the theme it is given.
package com.startapp.android.publish.ads.splash;

public class SplashConfig {

    public enum Theme { OCEAN }

    public Theme theme;

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }
}
