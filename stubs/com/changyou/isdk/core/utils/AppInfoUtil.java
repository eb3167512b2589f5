/*
 * Stand-in for the game platform SDK's app info (the SDK is not here; see ISDKPlatform): the
 * channel is the UMENG_CHANNEL meta-data of the manifest of the app that ISDKPlatform.init got.
 */
package com.changyou.isdk.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    /** Set by ISDKPlatform.init. */
    public static Context appContext;

    public static String getChannelID() {
        try {
            return appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
