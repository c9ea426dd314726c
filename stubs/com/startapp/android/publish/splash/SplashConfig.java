// Stand-in for the ad SDK: it shows nothing and fetches nothing, and only logs each call.
package com.startapp.android.publish.splash;

import android.util.Log;

public class SplashConfig {

    public enum Theme {

        BLAZE
    }

    public SplashConfig setTheme(Theme theme) {

        Log.i("SplashConfig", "setTheme " + theme);
        return this;
    }
}
