/*
 * Stand-in for the game platform SDK (sign-in, billing, social, achievements, rating, push). The
 * SDK and its servers are not here: each request answers at once through its callback, from the
 * request and this device's own state, which is kept in the "ISDKPlatform" preferences. There is
 * no social network here (friend lists are empty) and no billing: a purchase is never paid.
 */
package com.changyou.isdk.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.changyou.isdk.core.callback.ISDKCallback;
import com.changyou.isdk.core.callback.ISDKMsgCallback;
import com.changyou.isdk.core.callback.ISDKStringCallback;
import com.changyou.isdk.core.exception.ISDKException;
import com.changyou.isdk.core.utils.AppInfoUtil;

import org.json.JSONObject;

import java.util.UUID;

public class ISDKPlatform {

    public static final String PROTOCOL_ACCOUNT_TYPE = "accountType";
    public static final String PROTOCOL_ACCOUNT_TYPE_FACEBOOK = "facebook";
    public static final String PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS = "googleplus";
    public static final String PROTOCOL_USER_ID = "userId";
    public static final String PROTOCOL_OPEN_ID = "openId";
    public static final String PROTOCOL_KEY_RATEOK = "rateOK";
    public static final String PROTOCOL_KEY_RATECANCEL = "rateCancel";

    private static final String TAG = "ISDKPlatform";
    private static final int ERR_BAD_REQUEST = 1001;
    private static final int ERR_NOT_PAID = 1002;

    private static ISDKPlatform instance;

    private Context appContext;
    /** Kept: no banner service here sends anything to it. */
    private ISDKMsgCallback bannerCallback;

    public static synchronized ISDKPlatform getInstance() {
        if (instance == null) {
            instance = new ISDKPlatform();
        }
        return instance;
    }

    public void init(Activity activity, Bundle bundle, ISDKCallback<String> callback) {
        appContext = activity.getApplicationContext();
        AppInfoUtil.appContext = appContext;
        Log.d(TAG, "init " + bundle.getString("mbiLog"));
        callback.onSuccess("success");
    }

    /** This install's device id, made once. */
    public String getMbiDeviceID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).commit();
        }
        return id;
    }

    /** The push message that the activity was opened with, if any. */
    public void callGCM(Activity activity, ISDKStringCallback<String> callback) {
        String message = activity.getIntent().getStringExtra("Message");
        if (message != null) {
            callback.finish(message);
        }
    }

    public void showBanner(Activity activity, ISDKMsgCallback callback) {
        bannerCallback = callback;
    }

    /** Signs in this device's guest account. */
    public void getAccountToken(Activity activity, ISDKCallback<String> callback) {
        signIn(activity, "guest", callback);
    }

    /** Signs in the account of the requested type. */
    public void switchAccount(Activity activity, Bundle bundle, ISDKCallback<String> callback) {
        String type = bundle.getString(PROTOCOL_ACCOUNT_TYPE);
        if (type == null) {
            callback.onError(new ISDKException(ERR_BAD_REQUEST, "no account type"));
            return;
        }
        signIn(activity, type, callback);
    }

    public void bindAccount(Activity activity, Bundle bundle, ISDKCallback<String> callback) {
        String type = bundle.getString(PROTOCOL_ACCOUNT_TYPE);
        if (type == null) {
            callback.onError(new ISDKException(ERR_BAD_REQUEST, "no account type"));
            return;
        }
        callback.onSuccess("{\"oid\":" + JSONObject.quote(bind(activity, type, bundle.getString(PROTOCOL_USER_ID))) + "}");
    }

    public void unbindAccount(Activity activity, Bundle bundle, ISDKCallback<String> callback) {
        String type = bundle.getString(PROTOCOL_ACCOUNT_TYPE);
        String openId = bundle.getString(PROTOCOL_OPEN_ID);
        if (type == null || openId == null || !openId.equals(prefs(activity).getString("bound_" + type, null))) {
            callback.onError(new ISDKException(ERR_BAD_REQUEST, "not bound: " + openId));
            return;
        }
        prefs(activity).edit().remove("bound_" + type).commit();
        callback.onSuccess("success");
    }

    public boolean isFacebookConnected() {
        return prefs(appContext).contains("bound_" + PROTOCOL_ACCOUNT_TYPE_FACEBOOK);
    }

    public boolean isGooglePlusConnected() {
        return prefs(appContext).contains("bound_" + PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS);
    }

    public void getFacebookFriends(Activity activity, ISDKCallback<String> callback) {
        callback.onSuccess("[]");
    }

    public void getGooglePlusFriends(Activity activity, ISDKCallback<String> callback) {
        callback.onSuccess("[]");
    }

    public void getFriendsWithFacebookLogin(Activity activity, ISDKCallback<String> callback) {
        bind(activity, PROTOCOL_ACCOUNT_TYPE_FACEBOOK, prefs(activity).getString("uid", ""));
        getFacebookFriends(activity, callback);
    }

    public void getFriendsWithGoogleLogin(Activity activity, ISDKCallback<String> callback) {
        bind(activity, PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS, prefs(activity).getString("uid", ""));
        getGooglePlusFriends(activity, callback);
    }

    public void invite(Activity activity, Bundle bundle, ISDKCallback<String> callback) {
        Log.d(TAG, "invite " + bundle.getString("facebook_invite_message"));
        callback.onSuccess("[]");
    }

    public void share(Activity activity, Bundle bundle, ISDKCallback<String> callback) {
        callback.onSuccess(bundle.getString("facebook_share_content_url"));
    }

    public void items(Activity activity, Bundle bundle, ISDKCallback<String> callback) {
        callback.onSuccess("[]");
    }

    /** No billing here: every purchase is unpaid. */
    public void purchase(Activity activity, Bundle bundle, ISDKCallback<String> callback) {
        callback.onError(new ISDKException(ERR_NOT_PAID, "not paid: " + bundle.getString("goodsId")));
    }

    public void patch(Activity activity, Bundle bundle, ISDKCallback<String> callback) {
        callback.onSuccess("[]");
    }

    public void showAchievements(Activity activity, ISDKCallback<String> callback) {
        callback.onSuccess(null);
    }

    public void showLeaderBoards(Activity activity, ISDKCallback<String> callback) {
        callback.onSuccess(null);
    }

    public void unlockAchievement(Activity activity, Bundle bundle, ISDKCallback<String> callback) {
        achievement(bundle, callback);
    }

    public void incrementAchievement(Activity activity, Bundle bundle, ISDKCallback<String> callback) {
        achievement(bundle, callback);
    }

    public void submitScore(Activity activity, Bundle bundle, ISDKCallback<String> callback) {
        achievement(bundle, callback);
    }

    /** Opens this package's store page. */
    public void goToRate(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public void goToRateWithDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Rate")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        count(activity, PROTOCOL_KEY_RATEOK);
                        goToRate(activity);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        count(activity, PROTOCOL_KEY_RATECANCEL);
                    }
                })
                .show();
    }

    public int getRateTimes(Activity activity, String key) {
        return prefs(activity).getInt(key, 0);
    }

    public void printGameEventLog(Activity activity, String eventName) {
        Log.d(TAG, "event " + eventName);
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode);
    }

    private void signIn(Context context, String type, ISDKCallback<String> callback) {
        String uid = type + "-" + getMbiDeviceID(context);
        prefs(context).edit().putString("uid", uid).commit();
        callback.onSuccess("{\"uid\":" + JSONObject.quote(uid) + ",\"token\":"
                + JSONObject.quote(UUID.randomUUID().toString()) + "}");
    }

    /** Binds the type to the user and returns its open id. */
    private String bind(Context context, String type, String userId) {
        String openId = type + ":" + userId;
        prefs(context).edit().putString("bound_" + type, openId).commit();
        return openId;
    }

    private void achievement(Bundle bundle, ISDKCallback<String> callback) {
        String id = bundle.getString("achievementID");
        if (id == null) {
            callback.onError(new ISDKException(ERR_BAD_REQUEST, "no achievementID"));
        } else {
            callback.onSuccess(id);
        }
    }

    private void count(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ISDKPlatform", 0);
    }
}
