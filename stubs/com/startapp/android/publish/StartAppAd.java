// Stand-in for the ad SDK: it shows nothing and fetches nothing, and only logs each call.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

    private static final String TAG = "StartAppAd";

    public StartAppAd(Context context) {

        Log.i(TAG, "created");
    }

    public static void disableAutoInterstitial() {

        Log.i(TAG, "disableAutoInterstitial");
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {

        Log.i(TAG, "showSplash");
    }

    public void showAd() {

        Log.i(TAG, "showAd");
    }

    public void loadAd() {

        Log.i(TAG, "loadAd");
    }

    public void onPause() {

        Log.i(TAG, "onPause");
    }

    public void onResume() {

        Log.i(TAG, "onResume");
    }

    public void onBackPressed() {

        Log.i(TAG, "onBackPressed");
    }
}
