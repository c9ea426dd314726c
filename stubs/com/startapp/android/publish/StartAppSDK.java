// Stand-in for the ad SDK: it shows nothing and fetches nothing, and only logs each call.
package com.startapp.android.publish;

import android.app.Activity;
import android.util.Log;

public class StartAppSDK {

    public static void init(Activity activity, String appId, boolean returnAds) {

        Log.i("StartAppSDK", "init " + appId);
    }
}
