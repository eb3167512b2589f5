/*
 * Stand-in for the Helpshift support desk: the desk and its servers are not here. Each screen
 * asked for is logged with its config (custom metadata and tags) under the tag "Helpshift".
 */
package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class Support {

    private static final String TAG = "Helpshift";
    private static final Support instance = new Support();

    public enum EnableContactUs {
        ALWAYS
    }

    public static Support getInstance() {
        return instance;
    }

    public static void showFAQs(Activity activity, Map config) {
        Log.d(TAG, "showFAQs " + describe(config));
    }

    public static void showConversation(Activity activity, Map config) {
        Log.d(TAG, "showConversation " + describe(config));
    }

    public static void showFAQSection(Activity activity, String sectionPublishId) {
        Log.d(TAG, "showFAQSection " + sectionPublishId);
    }

    public static void showSingleFAQ(Activity activity, String questionPublishId) {
        Log.d(TAG, "showSingleFAQ " + questionPublishId);
    }

    /** Maps in key order, arrays by their items. */
    private static String describe(Object value) {
        if (value instanceof Object[]) {
            return Arrays.toString((Object[]) value);
        }
        if (value instanceof Map) {
            TreeMap<String, String> described = new TreeMap<String, String>();
            for (Object entry : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                described.put(String.valueOf(e.getKey()), describe(e.getValue()));
            }
            return described.toString();
        }
        return String.valueOf(value);
    }
}
