/*
 * Stand-in for the AppsFlyer attribution SDK: its servers are not here. Each call logs what it was
 * given under the tag "AppsFlyerLib".
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCustomerUserId(String id) {
        Log.d(TAG, "setCustomerUserId " + id);
    }

    public void startTracking(Application application, String devKey) {
        Log.d(TAG, "startTracking " + devKey);
    }

    public void setDeviceTrackingDisabled(boolean disabled) {
        Log.d(TAG, "setDeviceTrackingDisabled " + disabled);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + new TreeMap<String, Object>(eventValues));
    }
}
