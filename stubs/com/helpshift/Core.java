/*
 * Stand-in for the Helpshift support desk's set-up (the desk is not here; see
 * com.helpshift.support.Support). Each call is logged under the tag "Helpshift".
 */
package com.helpshift;

import android.app.Application;
import android.util.Log;

import com.helpshift.support.Support;

import java.util.Map;
import java.util.TreeMap;

public class Core {

    private static final String TAG = "Helpshift";

    public static void init(Support provider) {
        Log.d(TAG, "init");
    }

    public static void install(Application application, String apiKey, String domain, String appId, Map config) {
        Log.d(TAG, "install " + apiKey + " " + domain + " " + appId + " " + new TreeMap(config));
    }
}
