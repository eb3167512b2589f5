/*
 * Bridges a Unity game to the ISDKPlatform account, payment and social SDK and to the AppsFlyer,
 * Firebase, Umeng and Helpshift libraries. jniCall takes a function name and a JSON string and
 * routes it to one do* method. That method parses the JSON, usually posts its work to the
 * activity's UI thread, calls the SDK and, from the callback, wraps the outcome as {"func",
 * "json"} for onCallResult to send to Unity. The constructor must run first, because it sets the
 * context, starts the SDK and records the device ID. Login and switch callbacks store uid and
 * token, which later bind, unbind, purchase and patch requests send back to the SDK.
 */
package com.rentetix.projectj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.changyou.isdk.core.callback.ISDKCallback;
import com.changyou.isdk.core.callback.ISDKMsgCallback;
import com.changyou.isdk.core.callback.ISDKStringCallback;
import com.changyou.isdk.core.exception.ISDKException;
import com.changyou.isdk.core.utils.AppInfoUtil;
import com.changyou.isdk.game.ISDKPlatform;
import com.zenlanor.miniguardians.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helpshift.Core;
import com.helpshift.support.Support;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.changyou.isdk.game.ISDKPlatform.PROTOCOL_ACCOUNT_TYPE;
import static com.changyou.isdk.game.ISDKPlatform.PROTOCOL_ACCOUNT_TYPE_FACEBOOK;
import static com.changyou.isdk.game.ISDKPlatform.PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS;
import static com.changyou.isdk.game.ISDKPlatform.PROTOCOL_KEY_RATECANCEL;
import static com.changyou.isdk.game.ISDKPlatform.PROTOCOL_KEY_RATEOK;
import static com.changyou.isdk.game.ISDKPlatform.PROTOCOL_OPEN_ID;
import static com.changyou.isdk.game.ISDKPlatform.PROTOCOL_USER_ID;

/**
 * One instance per activity: the constructor registers itself as the static instance, and every
 * method works through the MainActivity passed to it.
 */
public class SDKService {

    /**
     * Tag for every log line here, including those from the static onCallResult.
     */
    private static final String TAG = "SDKService_Debug";

    /**
     * Set by the constructor, so getInstance returns null until an SDKService has been built and
     * the latest one after that.
     */
    private static SDKService instance;

    /**
     * Activity used as the Context for every SDK call, for runOnUiThread, for string and drawable
     * resources and for the package manager; the constructor dereferences it right away.
     */
    private MainActivity context;

    /**
     * Platform user id from the last successful login or account switch. It is empty until then
     * and is sent as the user id in bind, unbind, patch and purchase requests.
     */
    private String uid = "";

    /**
     * Open id of the bound Facebook account. It is set from a bind result or from the Oid of an
     * unbind request, and cleared when an unbind returns "success".
     */
    private String fbOid = "";

    /**
     * Open id of the bound Google account, kept the same way as fbOid.
     */
    private String gpOid = "";

    /**
     * Token from the last successful login or switch; it goes back to Unity in those replies and
     * is not passed to other SDK calls here.
     */
    private String token = "";

    /**
     * The type of the last switch request. Bind, unbind and get-friends keep their request's type
     * in a local that their callbacks read, so a second request that starts before the first
     * returns does not change the first result's type.
     */
    private String accountType = "";

    /**
     * Device ID read from the SDK in the constructor. initSdk reports it to Unity, and in encoded
     * form it becomes the AppsFlyer customer user id.
     */
    private String mbiDeviceID = "";

    /**
     * Set to "success" or "fail" by the init callback in initSDK and read only by initSdk.
     */
    private String initResult = "";

    /**
     * Pause flag written by doSetPause and read through isPause; it starts true, so isPause
     * reports true until a SetPause value arrives.
     */
    private boolean ispause = true;


    /**
     * Logs AppsFlyer install conversion data and conversion failures; the app-open and
     * attribution-failure callbacks do nothing.
     */
    private AppsFlyerConversionListener appsFlyerConversionListener = new AppsFlyerConversionListener() {

        @Override
        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            Log.d(TAG, "_________________getting conversion data: " + conversionData.toString());
        }

        @Override
        public void onInstallConversionFailure(String errorMessage) {
            Log.d(TAG, "_________________error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> map) {

        }

        @Override
        public void onAttributionFailure(String s) {

        }
    };

    /**
     * Logs the outcome of AppsFlyer in-app purchase validation; it changes no state here and sends
     * nothing to Unity.
     */
    private AppsFlyerInAppPurchaseValidatorListener appsFlyerInAppPurchaseValidatorListener = new AppsFlyerInAppPurchaseValidatorListener() {

        @Override
        public void onValidateInApp() {
            Log.d(TAG, "_________________onValidateInApp called");
        }

        @Override
        public void onValidateInAppFailure(String error) {
            Log.d(TAG, "_________________onValidateInAppFailure called " + error);
        }
    };

    /**
     * Assigned in the constructor; doTrackEvent and the purchase success path log through it, so
     * they rely on construction having finished.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object. Each
     * message it handles is shown as a long Toast of msg.obj's text, so msg.obj must be non-null.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //在消息队列中拿到发出的信息后处理
            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Order matters here: instance and context are set before anything reads them, and the SDK is
     * started before its device ID is read. That ID is then set as the AppsFlyer customer user id
     * before startTracking is called.
     */
    public SDKService(MainActivity pContext) {

        context = pContext;

        // Published before initSDK runs, so getInstance already returns this object while the SDK
        // and libraries are being set up.
        instance = this;

        // 初始化SDK
        initSDK();

        //获取DeviceID
        mbiDeviceID = ISDKPlatform.getInstance().getMbiDeviceID(context);
        // The ID is logged raw. Its bytes in the platform default charset are then passed through
        // this package's Base64.encode and set as the AppsFlyer customer user id.
        Log.d(TAG, "_________________initSdkSuccess--" + mbiDeviceID);
        //appsflyer
        AppsFlyerLib.getInstance().setCustomerUserId(Base64.encode(mbiDeviceID.getBytes()));
        //appsflyer
        Log.d(TAG, "_________________initSdkSuccessBase64--" + Base64.encode(mbiDeviceID.getBytes()));


        //appsflyer
        AppsFlyerLib.getInstance().startTracking(context.getApplication(), context.getString(R.string.apps_flyer_devkey));
        // Tracking starts with the dev key from string resources, and device tracking is then
        // explicitly left enabled.
        AppsFlyerLib.getInstance().setDeviceTrackingDisabled(false);
        //appsflyer


        // umeng数据分析，调试模式
        UMGameAgent.setDebugMode(true);
        // Umeng runs in debug mode; onResume and onPause below report to it only when isGooglePlay
        // is true.
        UMGameAgent.init(context);


        // Cached once here; doTrackEvent and the purchase success path both use this instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);


        // Helpshift notification icon and in-app notifications
        Map config = new HashMap();
        // Raw Map because Helpshift's install takes an untyped config: the notification icon is
        // the app icon, and in-app notifications are switched on.
        config.put("notificationIcon", R.drawable.app_icon);
        config.put("enableInAppNotification", true);

        //Install and initialize Helpshift SDK
        Core.init(Support.getInstance());
        // Core.init registers the Support module ahead of install, which reads the API key, domain
        // and app id from string resources together with the config above.
        Core.install(
                context.getApplication(), context.getString(R.string.Helpshift_app_key), context.getString(R.string.Helpshift_app_domain), context.getString(R.string.Helpshift_app_id),
                config
        );
    }

    /**
     * Static accessor; returns null before any constructor has run and otherwise the most recently
     * constructed service.
     */
    public static SDKService getInstance() {
        return instance;
    }


    /**
     * True when the package manager returns a launch intent for the com.android.vending package,
     * that is when that package is installed and launchable. The lifecycle methods below forward
     * to the SDK only in that case.
     */
    public boolean isGooglePlay() {

        PackageManager manager = context.getPackageManager();
        return manager.getLaunchIntentForPackage("com.android.vending") != null;

    }

    /**
     * Dispatches by exact, case-sensitive name to the do* method of the same name and passes the
     * raw JSON along. A name that matches no branch is only logged, and a null funcName throws
     * NullPointerException at the first equals. Whether the work runs on the calling thread or the
     * UI thread is decided by the called method, not here.
     */
    public void jniCall(String funcName, String json) {

        Log.d(TAG, "funcName = " + funcName + "json = " + json);
        if (funcName.equals("initSdk")) {
            initSdk(json);
        } else if (funcName.equals("doLogin")) {
            doLogin(json);
        } else if (funcName.equals("doInvite")) {
            doInvite(json);
        } else if (funcName.equals("doShare")) {
            doShare(json);
        } else if (funcName.equals("doBindAccount")) {
            doBindAccount(json);
        } else if (funcName.equals("doUnBindAccount")) {
            doUnBindAccount(json);
        } else if (funcName.equals("doSwitchAccount")) {
            doSwitchAccount(json);
        } else if (funcName.equals("doItems")) {
            doItems(json);
        } else if (funcName.equals("doPurchase")) {
            doPurchase(json);
        } else if (funcName.equals("doGetFriends")) {
            doGetFriends(json);
        } else if (funcName.equals("doPrintGameEventLog")) {
            doPrintGameEventLog(json);
        } else if (funcName.equals("doAchievement")) {
            doAchievement(json);
        } else if (funcName.equals("doTest")) {
            doTest(json);
        } else if (funcName.equals("doSetPause")) {
            doSetPause(json);
        } else if (funcName.equals("doTrackEvent")) {
            doTrackEvent(json);
        } else if (funcName.equals("doBITrackEvent")) {
            doBITrackEvent(json);
        } else if (funcName.equals("doHelpFAQs")) {
            doHelpFAQs(json);
        } else if (funcName.equals("doConversation")) {
            doConversation(json);
        } else if (funcName.equals("doFAQSection")) {
            doFAQSection(json);
        } else if (funcName.equals("doSingleFAQ")) {
            doSingleFAQ(json);
        } else if (funcName.equals("doRate")) {
            doRate(json);
        } else if (funcName.equals("doPatch")) {
            doPatch(json);
        } else if (funcName.equals("doStartPush")) {
            doStartPush(json);
        } else if (funcName.equals("doStopPush")) {
            doStopPush(json);
        } else if (funcName.equals("doStopPushOne")) {
            doStopPushOne(json);
        } else if (funcName.equals("doStopPushAll")) {
            doStopPushAll(json);
        }

    }

    /**
     * Loopback check: ignores its input and at once sends {"func":"Test","json":""} to Unity on
     * the calling thread.
     */
    public void doTest(String json) {
        Log.d(TAG, "_________________doTest" + json);
        JSONObject jo = new JSONObject();
        try {
            jo.put("func", "Test");
            jo.put("json", "");
            onCallResult(jo.toString());
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Schedules a notification on the calling thread. Title, Message, Time and Interval are all
     * required; a missing one raises JSONException, which is printed, and nothing is scheduled.
     */
    public void doStartPush(String json) {
        String data = "";
        try {
            Log.d(TAG, "doNotify");
            JSONObject jo = new JSONObject(json);
            // An empty Title sends only the message; otherwise the text is Title + "+" + Message,
            // so Title "Gift" and Message "Claim now" give "Gift+Claim now".
            if (jo.getString("Title").equals("")) {
                data = jo.getString("Message");
            } else {
                data = jo.getString("Title") + "+" + jo.getString("Message");
            }

            // Time is read as a long and passed through unchanged. Interval 1 becomes true and any
            // other integer false, while the 0 and the trailing false are the same on every call.
            NotificationServices.getInstance().setNotificationManager(context, 0, data, jo.getLong("Time"), jo.getInt("Interval") == 1, false);
            Log.d(TAG, "doNotify-end");
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * Empties the "LOH" preferences file and then cancels through cancelNotificationManager; the
     * json argument is not read.
     */
    public void doStopPush(String json) {
        Log.d(TAG, "doNotify-doStopPush");
        SharedPreferences settings = context.getSharedPreferences("LOH", 0);
        SharedPreferences.Editor editor = settings.edit();
        // clear removes every key in that file, and commit writes synchronously, so the file is
        // empty before the cancel call below runs.
        editor.clear();
        editor.commit();
        NotificationServices.getInstance().cancelNotificationManager(context);
        Log.d(TAG, "doNotify-doStopPush-end");
    }

    /**
     * Builds the same text and passes the same arguments as doStartPush, but calls
     * setNotificationManagerOne and returns the id it gives back. If parsing fails before that
     * call, the method returns "".
     */
    public String doStartPushOne(String json) {
        String uniqueID = "";
        String data = "";
        try {
            Log.d(TAG, "doNotify");
            JSONObject jo = new JSONObject(json);
            if (jo.getString("Title").equals("")) {
                data = jo.getString("Message");
            } else {
                data = jo.getString("Title") + "+" + jo.getString("Message");
            }

            uniqueID = NotificationServices.getInstance().setNotificationManagerOne(context, 0, data, jo.getLong("Time"), jo.getInt("Interval") == 1, false);
            Log.d(TAG, "doNotify-end");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return uniqueID;
    }

    /**
     * The argument is passed unparsed to cancelNotification, so it must already be the value that
     * method expects, not a JSON object for this class to read.
     */
    public void doStopPushOne(String json) {
        NotificationServices.getInstance().cancelNotification(context, json);
    }

    /**
     * Like doStopPush, it clears the whole "LOH" file first, but then calls
     * cancelNotificationManagerOne.
     */
    public void doStopPushAll(String json) {
        Log.d(TAG, "doNotify-doStopPushAll");
        SharedPreferences settings = context.getSharedPreferences("LOH", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
        NotificationServices.getInstance().cancelNotificationManagerOne(context);
        Log.d(TAG, "doNotify-doStopPushAll-end");
    }


    /**
     * getBoolean accepts a JSON boolean or the strings "true"/"false" in any case. Any other
     * value, or a missing SetPause, throws; the exception is printed and ispause stays unchanged.
     */
    public void doSetPause(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            ispause = jo.getBoolean("SetPause");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sends onSwitchBack with the literal string "TRUE" or "FALSE" as the payload rather than a
     * nested JSON object.
     */
    public void switchBack(boolean bFlag) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("func", "onSwitchBack");
            jo.put("json", bFlag ? "TRUE" : "FALSE");
            onCallResult(jo.toString());
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Runs on the calling thread and logs one event to both AppsFlyer and Firebase. The event name
     * doubles as the only parameter key, so EventName "level_up" with EventValue "5" produces
     * event level_up carrying {level_up: "5"} in each.
     */
    public void doTrackEvent(String json) {
        //appsflyer
        try {
            JSONObject jo = new JSONObject(json);

            //appsflyer
            String eventname = jo.getString("EventName");
            // getString turns a numeric EventValue into its text form, so the value always goes
            // out as a string.
            String eventvalue = jo.getString("EventValue");
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(eventname, eventvalue);
            AppsFlyerLib.getInstance().trackEvent(context, eventname, eventValue);
            //firebase
            Bundle params = new Bundle();
            params.putString(eventname, eventvalue);
            mFirebaseAnalytics.logEvent(eventname, params);

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Sends only EventName to printGameEventLog, on the calling thread; doPrintGameEventLog
     * instead passes the whole unparsed string from the UI thread.
     */
    public void doBITrackEvent(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            String eventname = jo.getString("EventName");
            ISDKPlatform.getInstance().printGameEventLog(context, eventname);

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    /**
     * Maps a gem count to a one-element tag array. Gems are divided by 50 with integer truncation
     * and then bucketed: 49 gems give 0, which is tier 0; 50 to 4999 give 1 to 99, tier 1; 5000 to
     * 49999 give 100 to 999, tier 2; and 50000 or more give tier 3. Zero and negative counts fall
     * to tier 0.
     */
    public String[] GemToMoney(int gem) {

        List<String> tags = new ArrayList<String>();
        int money = gem / 50;
        if (money > 0 && money < 100) {
            tags.add("tier 1");
        } else if (money >= 100 && money < 1000) {
            tags.add("tier 2");
        } else if (money >= 1000) {
            tags.add("tier 3");
        } else {
            tags.add("tier 0");
        }
        // The list always holds exactly one tag, so the returned array has length one.
        return tags.toArray(new String[tags.size()]);
    }

    /**
     * Opens the Helpshift FAQ list on the UI thread with the player's server, role, level and
     * spend attached as custom metadata.
     */
    public void doHelpFAQs(final String json) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jo = new JSONObject(json);

                    // Every field except PayGem goes in as a string. A missing key throws
                    // JSONException, which is printed, and the screen is not shown.
                    Map customMetadata = new HashMap();
                    customMetadata.put("serverid", jo.getString("ServerID"));
                    customMetadata.put("servername", jo.getString("ServerName"));
                    customMetadata.put("userid", jo.getString("UserID"));
                    customMetadata.put("roleid", jo.getString("RoleID"));
                    customMetadata.put("rolename", jo.getString("RoleName"));
                    customMetadata.put("level", jo.getString("Level"));
                    // PayGem is read as a string and parsed as an int, so "5000" and a JSON 5000
                    // both give 5000. A value such as "12.5" throws NumberFormatException, which
                    // the JSONException handler below does not catch.
                    customMetadata.put("paygem", Integer.parseInt(jo.getString("PayGem")));
                    // hs-tags receives the tier from GemToMoney, so 5000 paid gems tag the user
                    // "tier 2".
                    customMetadata.put("hs-tags", GemToMoney(Integer.parseInt(jo.getString("PayGem"))));

                    // Search is shown on new conversations and contact-us is always offered, and
                    // the metadata map goes along under hs-custom-metadata.
                    Map config = new HashMap();
                    config.put("showSearchOnNewConversation", true);
                    config.put("enableContactUs", Support.EnableContactUs.ALWAYS);
                    config.put("hs-custom-metadata", customMetadata);

                    Support.showFAQs(context, config); //showing FAQs screen


                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Uses the same metadata, config and PayGem rules as doHelpFAQs but opens the conversation
     * screen instead of the FAQ list.
     */
    public void doConversation(final String json) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jo = new JSONObject(json);

                    Map customMetadata = new HashMap();
                    customMetadata.put("serverid", jo.getString("ServerID"));
                    customMetadata.put("servername", jo.getString("ServerName"));
                    customMetadata.put("userid", jo.getString("UserID"));
                    customMetadata.put("roleid", jo.getString("RoleID"));
                    customMetadata.put("rolename", jo.getString("RoleName"));
                    customMetadata.put("level", jo.getString("Level"));
                    customMetadata.put("paygem", Integer.parseInt(jo.getString("PayGem")));
                    customMetadata.put("hs-tags", GemToMoney(Integer.parseInt(jo.getString("PayGem"))));

                    Map config = new HashMap();
                    config.put("showSearchOnNewConversation", true);
                    config.put("enableContactUs", Support.EnableContactUs.ALWAYS);
                    config.put("hs-custom-metadata", customMetadata);

                    Support.showConversation(context, config); //show conversation screen

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Opens a Helpshift FAQ section on the UI thread; the json argument is not read.
     */
    public void doFAQSection(final String json) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sectionPublishId = "SECTION_PUBLISH_ID";
                Support.showFAQSection(context, sectionPublishId);//showing FAQ Section screen
            }
        });


    }

    /**
     * Opens a single Helpshift FAQ on the UI thread; the json argument is not read.
     */
    public void doSingleFAQ(final String json) {

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String questionPublishId = "QUESTION_PUBLISH_ID";
                Support.showSingleFAQ(context, questionPublishId);//showing Single FAQ screen
            }
        });


    }

    /**
     * Returns the last value set by doSetPause, which is true until the first successful call.
     */
    public boolean isPause() {

        return ispause;

    }

    /**
     * Forwards resume to the SDK and to Umeng only when isGooglePlay is true; otherwise neither of
     * them sees the event.
     */
    public void onResume() {
        if (this.isGooglePlay()) {
            ISDKPlatform.getInstance().onResume(context);
            // umeng
            UMGameAgent.onResume(context);

        }
    }


    /**
     * Pairs with onResume under the same isGooglePlay check.
     */
    public void onPause() {
        if (this.isGooglePlay()) {
            ISDKPlatform.getInstance().onPause(context);
            // umeng
            UMGameAgent.onPause(context);

        }
    }


    /**
     * Forwarded only under the isGooglePlay check; Umeng gets no stop call here.
     */
    public void onStop() {
        if (this.isGooglePlay()) {
            ISDKPlatform.getInstance().onStop(context);
        }
    }


    /**
     * Forwarded only under the isGooglePlay check, like the other lifecycle hooks.
     */
    public void onDestroy() {
        if (this.isGooglePlay()) {
            ISDKPlatform.getInstance().onDestroy(context);
        }
    }


    /**
     * Passes every activity result to the SDK unfiltered, but only when isGooglePlay is true.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.isGooglePlay()) {
            ISDKPlatform.getInstance().onActivityResult(context, requestCode, resultCode, data);
        }
    }


    // 1、初始化SDK
    public void initSDK() {
        // Starts the SDK and registers its push and banner listeners; the constructor calls it
        // once. mbiLog names the SDK log, and releaseType 0 and showDialog true are passed to the
        // SDK as given.
        Bundle bundle = new Bundle();
        bundle.putString("mbiLog", "InHouseLog"); //自定义的日志名称
        bundle.putInt("releaseType", 0); //指定sdk当前版本的类型
        bundle.putBoolean("showDialog", true);
        // The init result arrives asynchronously; until then initResult stays empty.
        ISDKPlatform.getInstance().init(context, bundle, new ISDKCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "_________________initresult" + result);
                // Written from the SDK's callback; initSdk reads it whenever Unity asks.
                initResult = "success";
            }

            @Override
            public void onError(ISDKException e) {
                Log.d(TAG, e.getMessage());
                initResult = "fail";
            }
        });

        // 2、获取GCM推送消息
        ISDKPlatform.getInstance().callGCM(context, new ISDKStringCallback<String>() {

            @Override
            public void finish(String result) {
                Log.d(TAG, "推送消息：" + result);
                // Each push result is forwarded as onGCM, with the SDK's string as the payload and
                // left unparsed.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("func", "onGCM");
                    jo.put("json", result);
                    onCallResult(jo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 3、获取显示Banner图片结果
        ISDKPlatform.getInstance().showBanner(context, new ISDKMsgCallback() {

            @Override
            public void getMsg(String msg) {
                Log.d(TAG, "点击banner返回：" + msg);
                // Banner messages are forwarded as onShowBanner, with the SDK message as the
                // payload.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("func", "onShowBanner");
                    jo.put("json", msg);
                    onCallResult(jo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // SDK初始化
    public void initSdk(String json) {
        // Replies to Unity on the calling thread with the init status; the json argument is not
        // read. Its name differs from initSDK only in case. Because initResult is read at call
        // time, the reply depends on whether the init callback has already run, and a later call
        // reports the updated value.
        JSONObject jo = new JSONObject();
        try {

            JSONObject josub = new JSONObject();
            // The payload is a nested JSON string, for example
            // {"result":"success","deviceid":"...","channel":"..."}, serialised again inside the
            // outer json field.
            josub.put("result", initResult);
            josub.put("deviceid", mbiDeviceID);
            josub.put("channel", AppInfoUtil.getChannelID()); //渠道号
            jo.put("func", "InitSDK");
            jo.put("json", josub.toString());
            onCallResult(jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 登录：获取用户TOKEN等
    public void doLogin(String json) {
        // Asks the SDK for the account token from the UI thread; the json argument is not read.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "_________________doLogin");
                ISDKPlatform.getInstance().getAccountToken(context, new ISDKCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, result);
                        try {
                            JSONObject json = new JSONObject(result);
                            // uid is stored before token is read. A result without token therefore
                            // leaves the new uid paired with the old token, and no reply goes to
                            // Unity.
                            uid = json.getString("uid");
                            token = json.getString("token");
                            Log.d(TAG, "_________________doLogin:" + uid + "--" + token + "--" + AppInfoUtil.getChannelID());
                            JSONObject jo = new JSONObject();

                            jo.put("platform", "android");
                            jo.put("channel", AppInfoUtil.getChannelID()); //渠道号
                            jo.put("uid", uid);
                            jo.put("token", token);

                            JSONObject jotounity = new JSONObject();
                            jotounity.put("func", "onLogin");
                            jotounity.put("json", jo.toString());
                            // The success reply to onLogin carries platform "android", the channel
                            // id, uid and token.
                            onCallResult(jotounity.toString());

                        } catch (JSONException e) {
                            Log.d(TAG, e.toString());

                        }
                    }

                    @Override
                    public void onError(ISDKException e) {
                        Log.d(TAG, e.getMessage());
                        try {
                            // The failure reply keeps the same onLogin shape. Here platform
                            // becomes "fail" and channel carries the error text, so message
                            // "timeout" with code 3 gives "timeout(3)", and the uid and token
                            // fields stay unchanged.
                            JSONObject jo = new JSONObject();
                            jo.put("platform", "fail");
                            jo.put("channel", e.getMessage() + "(" + e.getErrCode() + ")");
                            jo.put("uid", "");
                            jo.put("token", "");

                            JSONObject jotounity = new JSONObject();
                            jotounity.put("func", "onLogin");
                            jotounity.put("json", jo.toString());
                            onCallResult(jotounity.toString());

                        } catch (JSONException e1) {
                            Log.d(TAG, e1.toString());

                        }
                    }
                });
            }
        });


    }

    public void doInvite(final String json) {
        // Sends a Facebook invite whose message is the whole json argument, unparsed.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "_________________doInvite");
                Bundle bundle = new Bundle();
                bundle.putString("facebook_invite_message", json); //Invite message
                ISDKPlatform.getInstance().invite(context, bundle, new ISDKCallback<String>() {
                    //邀请成功
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, result);
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("result", "success");
                            // friends carries the SDK result string as given; on failure the reply
                            // has result "fail" and an empty friends value.
                            jo.put("friends", result);

                            JSONObject jotounity = new JSONObject();
                            jotounity.put("func", "onInvite");
                            jotounity.put("json", jo.toString());
                            onCallResult(jotounity.toString());

                        } catch (JSONException e) {
                            Log.d(TAG, e.getMessage());

                        }
                    }

                    //邀请失败
                    @Override
                    public void onError(ISDKException e) {
                        Log.d(TAG, e.getMessage());
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("result", "fail");
                            jo.put("friends", "");

                            JSONObject jotounity = new JSONObject();
                            jotounity.put("func", "onInvite");
                            jotounity.put("json", jo.toString());
                            onCallResult(jotounity.toString());

                        } catch (JSONException e1) {
                            Log.d(TAG, e1.getMessage());

                        }
                    }
                });
            }
        });
    }


    // 分享
    public void doShare(final String json) {
        // Shares a link on Facebook. ImageUrl, Title, Desc and ContentUrl are all required, and a
        // missing one is logged and stops the share before the SDK is called.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "_________________doShare");

                try {
                    JSONObject jo = new JSONObject(json);

                    Bundle bundle = new Bundle();
                    bundle.putString("facebook_share_image_url", jo.getString("ImageUrl"));
                    bundle.putString("facebook_share_content_title", jo.getString("Title"));
                    bundle.putString("facebook_share_content_description", jo.getString("Desc"));
                    bundle.putString("facebook_share_content_url", jo.getString("ContentUrl"));


                    ISDKPlatform.getInstance().share(context, bundle, new ISDKCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d(TAG, result);
                            try {
                                JSONObject jo = new JSONObject();
                                jo.put("result", "success");
                                jo.put("message", result);

                                JSONObject jotounity = new JSONObject();
                                // Share replies go out under func onInvite; they carry a message
                                // key where invite replies carry friends, which is how the two can
                                // be told apart.
                                jotounity.put("func", "onInvite");
                                jotounity.put("json", jo.toString());
                                onCallResult(jotounity.toString());

                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());

                            }
                        }

                        @Override
                        public void onError(ISDKException e) {
                            Log.d(TAG, e.getMessage());
                            try {
                                JSONObject jo = new JSONObject();
                                jo.put("result", "fail");
                                jo.put("message", "");

                                JSONObject jotounity = new JSONObject();
                                jotounity.put("func", "onInvite");
                                jotounity.put("json", jo.toString());
                                onCallResult(jotounity.toString());

                            } catch (JSONException e1) {
                                Log.d(TAG, e1.getMessage());

                            }
                        }
                    });
                } catch (JSONException e1) {
                    Log.d(TAG, e1.getMessage());

                }
            }
        });
    }

    // 绑定帐号
    public void doBindAccount(String json) {
        // Binds a Facebook or Google account to the logged-in user. uid should already hold a
        // login result; otherwise it is sent as the empty string.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "_________________doBindAccount");
                try {
                    JSONObject jo = new JSONObject(json);

                    final String accountType = jo.getString("AccountType");

                    Bundle bundle = new Bundle();
                    // Only FACEBOOK and GOOGLE set the account type. Any other value sends a
                    // bundle holding only the user id and echoes that value back as the reply
                    // type.
                    if (accountType.equals("FACEBOOK")) {
                        bundle.putString(PROTOCOL_ACCOUNT_TYPE, PROTOCOL_ACCOUNT_TYPE_FACEBOOK);
                    } else if (accountType.equals("GOOGLE")) {
                        bundle.putString(PROTOCOL_ACCOUNT_TYPE, PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS);
                    }

                    bundle.putString(PROTOCOL_USER_ID, uid);
                    ISDKPlatform.getInstance().bindAccount(context, bundle, new ISDKCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d(TAG, result);
                            try {
                                JSONObject json = new JSONObject(result);

                                // The returned oid is kept in fbOid or gpOid. For an unknown type
                                // neither field is set and the reply has no oid key, and a result
                                // without oid throws, so no reply is sent.
                                if (accountType.equals("FACEBOOK")) {
                                    fbOid = json.getString("oid");
                                } else if (accountType.equals("GOOGLE")) {
                                    gpOid = json.getString("oid");
                                }
                                Log.d(TAG, "_________________bindAccount:" + fbOid + "--" + gpOid);
                                JSONObject jo = new JSONObject();
                                jo.put("result", "success");
                                jo.put("type", accountType);
                                if (accountType.equals("FACEBOOK")) {
                                    jo.put("oid", fbOid);
                                } else if (accountType.equals("GOOGLE")) {
                                    jo.put("oid", gpOid);
                                }
                                JSONObject jotounity = new JSONObject();
                                jotounity.put("func", "onBindAccount");
                                jotounity.put("json", jo.toString());
                                onCallResult(jotounity.toString());

                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(ISDKException e) {
                            Log.d(TAG, e.getMessage());
                            try {
                                // The failure reply keeps the requested type with an empty oid,
                                // and fbOid and gpOid are left unchanged.
                                JSONObject jo = new JSONObject();
                                jo.put("result", "fail");
                                jo.put("type", accountType);
                                jo.put("oid", "");
                                JSONObject jotounity = new JSONObject();
                                jotounity.put("func", "onBindAccount");
                                jotounity.put("json", jo.toString());
                                onCallResult(jotounity.toString());

                            } catch (JSONException e1) {
                                Log.d(TAG, e1.getMessage());
                            }
                        }
                    });
                } catch (JSONException e1) {
                    Log.d(TAG, e1.getMessage());
                }
            }
        });
    }

    // 解绑帐号
    public void doUnBindAccount(String json) {
        // Unbinds an account. For FACEBOOK or GOOGLE the request must carry Oid, which is stored
        // into fbOid or gpOid before the SDK is called.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "_________________doUnBindAccount");
                try {
                    JSONObject jo = new JSONObject(json);

                    final String accountType = jo.getString("AccountType");

                    Bundle bundle = new Bundle();
                    if (accountType.equals("FACEBOOK")) {

                        fbOid = jo.getString("Oid");
                        bundle.putString(PROTOCOL_ACCOUNT_TYPE, PROTOCOL_ACCOUNT_TYPE_FACEBOOK);
                        bundle.putString(PROTOCOL_OPEN_ID, fbOid);
                    } else if (accountType.equals("GOOGLE")) {

                        gpOid = jo.getString("Oid");
                        bundle.putString(PROTOCOL_ACCOUNT_TYPE, PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS);
                        bundle.putString(PROTOCOL_OPEN_ID, gpOid);
                    }

                    // The user id comes from the last login or switch, and stays empty if neither
                    // has succeeded.
                    bundle.putString(PROTOCOL_USER_ID, uid);
                    ISDKPlatform.getInstance().unbindAccount(context, bundle, new ISDKCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            Log.d(TAG, result);
                            try {
                                // Only the exact result "success" clears the stored oid and
                                // replies. Any other success string is just logged, with no reply,
                                // and the request's Oid stays stored.
                                if (result.equals("success")) {

                                    if (accountType.equals("FACEBOOK")) {
                                        fbOid = "";
                                    } else if (accountType.equals("GOOGLE")) {
                                        gpOid = "";
                                    }
                                    Log.d(TAG, "_________________unbindAccount:" + fbOid + "--" + gpOid);
                                    JSONObject jo = new JSONObject();
                                    jo.put("result", "success");
                                    jo.put("type", accountType);
                                    jo.put("oid", "");
                                    JSONObject jotounity = new JSONObject();
                                    jotounity.put("func", "onUnBindAccount");
                                    jotounity.put("json", jo.toString());
                                    onCallResult(jotounity.toString());
                                }

                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(ISDKException e) {
                            Log.d(TAG, e.getMessage());
                            try {
                                // The failure reply does not restore the earlier oid, so fbOid or
                                // gpOid keeps the value taken from the request.
                                JSONObject jo = new JSONObject();
                                jo.put("result", "fail");
                                jo.put("type", accountType);
                                jo.put("oid", "");
                                JSONObject jotounity = new JSONObject();
                                jotounity.put("func", "onUnBindAccount");
                                jotounity.put("json", jo.toString());
                                onCallResult(jotounity.toString());

                            } catch (JSONException e1) {
                                Log.d(TAG, e1.getMessage());
                            }
                        }
                    });
                } catch (JSONException e1) {
                    Log.d(TAG, e1.getMessage());
                }
            }
        });
    }

    // 切换帐号
    public void doSwitchAccount(String json) {
        // Switches to another account and, on success, replaces uid and token with those of the
        // new account.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "_________________doSwitchAccount");
                try {
                    JSONObject jo = new JSONObject(json);

                    accountType = jo.getString("AccountType");

                    Bundle bundle = new Bundle();
                    if (accountType.equals("FACEBOOK")) {
                        bundle.putString(PROTOCOL_ACCOUNT_TYPE, PROTOCOL_ACCOUNT_TYPE_FACEBOOK);
                    } else if (accountType.equals("GOOGLE")) {
                        bundle.putString(PROTOCOL_ACCOUNT_TYPE, PROTOCOL_ACCOUNT_TYPE_GOOGLE_PLUS);
                    }

                    // Mode is compared as a string, so "true" or a JSON true both set switchMode.
                    // Anything else, including "TRUE", clears it.
                    if (jo.getString("Mode").equals("true")) {
                        bundle.putBoolean("switchMode", true);
                    } else {
                        bundle.putBoolean("switchMode", false);
                    }
                    ISDKPlatform.getInstance().switchAccount(context, bundle, new ISDKCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d(TAG, result);
                            try {
                                JSONObject json = new JSONObject(result);
                                // token is replaced before uid, so if the result lacks uid the
                                // token has already changed while uid keeps the old account's
                                // value. No reply is sent in that case.
                                token = json.getString("token");
                                uid = json.getString("uid");
                                Log.d(TAG, "_________________doLogin:" + uid + "--" + token + "--" + AppInfoUtil.getChannelID());
                                JSONObject jo = new JSONObject();
                                jo.put("result", "success");
                                jo.put("platform", "android");
                                jo.put("channel", AppInfoUtil.getChannelID()); //渠道号
                                jo.put("uid", uid);
                                jo.put("token", token);
                                JSONObject jotounity = new JSONObject();
                                jotounity.put("func", "onSwitchAccount");
                                jotounity.put("json", jo.toString());
                                onCallResult(jotounity.toString());

                            } catch (JSONException e) {
                                Log.d(TAG, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(ISDKException e) {
                            Log.d(TAG, e.getMessage());
                            try {
                                // Unlike the login failure, the switch failure reply has result
                                // "fail", keeps platform "android" and leaves channel empty.
                                JSONObject jo = new JSONObject();
                                jo.put("result", "fail");
                                jo.put("platform", "android");
                                jo.put("channel", "");
                                jo.put("uid", "");
                                jo.put("token", "");
                                JSONObject jotounity = new JSONObject();
                                jotounity.put("func", "onSwitchAccount");
                                jotounity.put("json", jo.toString());
                                onCallResult(jotounity.toString());

                            } catch (JSONException e1) {
                                Log.d(TAG, e1.getMessage());
                            }
                        }
                    });
                } catch (JSONException e1) {
                    Log.d(TAG, e1.getMessage());

                }
            }
        });
    }

    // 获取商品列表
    public void doItems(String json) {
        // Fetches the product list from the UI thread with the channel fixed to "google"; the json
        // argument is not read.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "_________________doItems");
                Bundle bundle = new Bundle();
                bundle.putString("channel", "google");
                ISDKPlatform.getInstance().items(context, bundle, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, result);
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("result", "success");
                            // items holds the SDK result string as given, for Unity to parse; on
                            // failure it is empty.
                            jo.put("items", result);
                            JSONObject jotounity = new JSONObject();
                            jotounity.put("func", "onItems");
                            jotounity.put("json", jo.toString());
                            onCallResult(jotounity.toString());

                        } catch (JSONException e) {
                            Log.d(TAG, e.getMessage());

                        }
                    }

                    @Override
                    public void onError(ISDKException e) {
                        Log.d(TAG, e.getMessage());
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("result", "fail");
                            jo.put("items", "");
                            JSONObject jotounity = new JSONObject();
                            jotounity.put("func", "onItems");
                            jotounity.put("json", jo.toString());
                            onCallResult(jotounity.toString());

                        } catch (JSONException e1) {
                            Log.d(TAG, e1.getMessage());

                        }
                    }
                });
            }
        });
    }

    // 补单
    public void doPatch(String json) {
        // Runs the SDK patch call for the current uid on the "google" channel from the UI thread.
        // The json argument is not read, and neither path logs anything.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString(PROTOCOL_USER_ID, uid);
                bundle.putString("channel", "google");
                ISDKPlatform.getInstance().patch(context, bundle, new ISDKCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("result", "success");
                            // order carries the SDK result string; the failure reply sends an
                            // empty order.
                            jo.put("order", result);
                            JSONObject jotounity = new JSONObject();
                            jotounity.put("func", "onPatch");
                            jotounity.put("json", jo.toString());
                            onCallResult(jotounity.toString());

                        } catch (JSONException e) {
                            Log.d(TAG, e.getMessage());

                        }
                    }

                    @Override
                    public void onError(ISDKException e) {
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("result", "fail");
                            jo.put("order", "");
                            JSONObject jotounity = new JSONObject();
                            jotounity.put("func", "onPatch");
                            jotounity.put("json", jo.toString());
                            onCallResult(jotounity.toString());

                        } catch (JSONException e1) {
                            Log.d(TAG, e1.getMessage());

                        }
                    }
                });
            }
        });
    }

    // 购买
    public void doPurchase(String json) {
        // Starts a Google Play purchase. ServerID, RoleID, RoleName, OrderID, GoodsID, RegistID,
        // GoodsName, GoodsDesc, GoodsPrice and GoodsNum are all required, and a missing one is
        // logged and no purchase starts. GoodsPrice and GoodsNum go to the SDK as strings.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "_________________doPurchase");
                try {
                    JSONObject jo = new JSONObject(json);
                    Bundle bundle = new Bundle();

                    // uid should have been set by a prior login or switch; before that the empty
                    // string is sent.
                    bundle.putString(PROTOCOL_USER_ID, uid); //CY user id
                    bundle.putString("groupId", jo.getString("ServerID")); //server id
                    bundle.putString("roleId", jo.getString("RoleID")); //role id
                    bundle.putString("roleName", jo.getString("RoleName"));
                    bundle.putString("pushInfo", jo.getString("OrderID")); //自定义的订单号
                    bundle.putString("goodsId", jo.getString("GoodsID")); //商品id
                    bundle.putString("goodsRegistId", jo.getString("RegistID")); // 商品的注册id
                    bundle.putString("goodsName", jo.getString("GoodsName")); //商品名字
                    bundle.putString("goodsDesc", jo.getString("GoodsDesc")); //商品描述
                    bundle.putString("goodsPrice", jo.getString("GoodsPrice")); //商品价格
                    bundle.putString("goodsNum", jo.getString("GoodsNum")); //商品份数
                    //google支付
                    bundle.putString("channel", "google");
                    bundle.putBoolean("showDialog", true);

                    ISDKPlatform.getInstance().purchase(context, bundle, new ISDKCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d(TAG, result);
                            try {
                                // The request JSON is parsed again here because the callback only
                                // gets the SDK result. GoodsType is read only at this point, not
                                // before the purchase, so a missing one is sent as "" and Unity
                                // still gets onPurchase for a purchase the SDK reported as done.
                                JSONObject jodata = new JSONObject(json);
                                //appsflyer
                                Map<String, Object> eventValue = new HashMap<String, Object>();
                                // 充值金额
                                eventValue.put("af_revenue", Double.parseDouble(jodata.getString("GoodsPrice")));
                                // 商品类型
                                eventValue.put("af_content_type", jodata.optString("GoodsType"));
                                // 商品的注册id
                                eventValue.put("af_content_id", jodata.getString("RegistID"));
                                // 币种
                                eventValue.put("af_currency", "USD");
                                // Revenue is GoodsPrice parsed as a double with the currency set
                                // to USD, so GoodsPrice "4.99" logs af_revenue 4.99.
                                AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
                                //firebase
                                Bundle params = new Bundle();
                                params.putString("currency", "USD");
                                // Firebase gets the same price as value and OrderID as
                                // transaction_id. Both analytics calls run before the Unity reply,
                                // so a price that fails to parse throws NumberFormatException and
                                // stops the reply as well.
                                params.putDouble("value", Double.parseDouble(jodata.getString("GoodsPrice")));
                                params.putString("transaction_id", jodata.getString("OrderID"));
                                mFirebaseAnalytics.logEvent("ecommerce_purchase", params);

                                // orderinfo carries the SDK result string, and on failure it
                                // carries the SDK error code as text.
                                JSONObject jo = new JSONObject();
                                jo.put("result", "success");
                                jo.put("orderinfo", result);

                                JSONObject jotounity = new JSONObject();
                                jotounity.put("func", "onPurchase");
                                jotounity.put("json", jo.toString());
                                onCallResult(jotounity.toString());

                            } catch (JSONException e) {

                                Log.d(TAG, e.getMessage());

                            }
                        }

                        @Override
                        public void onError(ISDKException e) {
                            Log.d(TAG, e.getMessage());
                            try {
                                JSONObject jo = new JSONObject();
                                jo.put("result", "fail");
                                jo.put("orderinfo", String.valueOf(e.getErrCode()));
                                JSONObject jotounity = new JSONObject();
                                jotounity.put("func", "onPurchase");
                                jotounity.put("json", jo.toString());
                                onCallResult(jotounity.toString());
                            } catch (JSONException e1) {
                                Log.d(TAG, e1.getMessage());

                            }

                        }
                    });
                } catch (JSONException e1) {
                    Log.d(TAG, e1.getMessage());

                }
            }
        });
    }

    // 获取FB或者G+好友列表
    public void doGetFriends(String json) {
        // Fetches Facebook or Google friends and signs in first when that network is not
        // connected. All four paths reply onGetFriends with the requested type, and an AppType
        // other than FACEBOOK or GOOGLE sends no reply.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "_________________doGetFriends");
                try {
                    JSONObject jo = new JSONObject(json);
                    // Friends requests use the key "AppType", not "AccountType".
                    final String accountType = jo.getString("AppType");

                    Bundle bundle = new Bundle();
                    if (accountType.equals("FACEBOOK")) {
                        /**
                         * 判断Facebook是否登录成功
                         * 成功时直接调用getFacebookFriends（）方法
                         * 否则调用getFriendsWithFacebookLogin（）方法
                         */
                        if (ISDKPlatform.getInstance().isFacebookConnected()) {
                            // Already connected, so the friends are fetched directly. On every
                            // path, message holds the SDK's friend list string on success and ""
                            // on failure.
                            ISDKPlatform.getInstance().getFacebookFriends(context, new ISDKCallback<String>() {
                                //返回好友列表
                                @Override
                                public void onSuccess(String result) {
                                    Log.d(TAG, result);
                                    try {
                                        JSONObject jo = new JSONObject();
                                        jo.put("result", "success");
                                        jo.put("type", accountType);
                                        jo.put("message", result);
                                        JSONObject jotounity = new JSONObject();
                                        jotounity.put("func", "onGetFriends");
                                        jotounity.put("json", jo.toString());
                                        onCallResult(jotounity.toString());

                                    } catch (JSONException e) {
                                        Log.d(TAG, e.getMessage());

                                    }
                                }

                                // 获取失败时的错误日志
                                @Override
                                public void onError(ISDKException e) {
                                    Log.d(TAG, e.getMessage());
                                    try {
                                        JSONObject jo = new JSONObject();
                                        jo.put("result", "fail");
                                        jo.put("type", accountType);
                                        jo.put("message", "");
                                        JSONObject jotounity = new JSONObject();
                                        jotounity.put("func", "onGetFriends");
                                        jotounity.put("json", jo.toString());
                                        onCallResult(jotounity.toString());

                                    } catch (JSONException e1) {
                                        Log.d(TAG, e1.getMessage());
                                    }
                                }
                            });
                        } else {
                            //未登录时先登录再获取好友列表
                            ISDKPlatform.getInstance().getFriendsWithFacebookLogin(context, new ISDKCallback<String>() {

                                //返回好友列表
                                @Override
                                public void onSuccess(String result) {
                                    Log.d(TAG, result);
                                    try {
                                        JSONObject jo = new JSONObject();
                                        jo.put("result", "success");
                                        jo.put("type", accountType);
                                        jo.put("message", result);
                                        JSONObject jotounity = new JSONObject();
                                        jotounity.put("func", "onGetFriends");
                                        jotounity.put("json", jo.toString());
                                        onCallResult(jotounity.toString());

                                    } catch (JSONException e) {
                                        Log.d(TAG, e.getMessage());

                                    }
                                }

                                // 获取失败时的错误日志
                                @Override
                                public void onError(ISDKException e) {
                                    Log.d(TAG, e.getMessage());
                                    try {
                                        JSONObject jo = new JSONObject();
                                        jo.put("result", "fail");
                                        jo.put("type", accountType);
                                        jo.put("message", "");
                                        JSONObject jotounity = new JSONObject();
                                        jotounity.put("func", "onGetFriends");
                                        jotounity.put("json", jo.toString());
                                        onCallResult(jotounity.toString());

                                    } catch (JSONException e1) {
                                        Log.d(TAG, e1.getMessage());
                                    }
                                }
                            });
                        }
                    } else if (accountType.equals("GOOGLE")) {
                        /**
                         * 判断Google是否登录成功
                         * 成功时直接调用getGooglePlusFriends（）方法
                         * 否则调用getFriendsWithGoogleLogin（）方法
                         */
                        if (ISDKPlatform.getInstance().isGooglePlusConnected()) {
                            // The Google path mirrors Facebook: a connected account fetches
                            // directly, and otherwise getFriendsWithGoogleLogin signs in first.
                            ISDKPlatform.getInstance().getGooglePlusFriends(context, new ISDKCallback<String>() {

                                //返回好友列表
                                @Override
                                public void onSuccess(String result) {
                                    Log.d(TAG, result);
                                    try {
                                        JSONObject jo = new JSONObject();
                                        jo.put("result", "success");
                                        jo.put("type", accountType);
                                        jo.put("message", result);
                                        JSONObject jotounity = new JSONObject();
                                        jotounity.put("func", "onGetFriends");
                                        jotounity.put("json", jo.toString());
                                        onCallResult(jotounity.toString());

                                    } catch (JSONException e) {
                                        Log.d(TAG, e.getMessage());

                                    }
                                }

                                // 获取失败时的错误日志
                                @Override
                                public void onError(ISDKException e) {
                                    Log.d(TAG, e.getMessage());
                                    try {
                                        JSONObject jo = new JSONObject();
                                        jo.put("result", "fail");
                                        jo.put("type", accountType);
                                        jo.put("message", "");
                                        JSONObject jotounity = new JSONObject();
                                        jotounity.put("func", "onGetFriends");
                                        jotounity.put("json", jo.toString());
                                        onCallResult(jotounity.toString());

                                    } catch (JSONException e1) {
                                        Log.d(TAG, e1.getMessage());

                                    }
                                }
                            });
                        } else {
                            //未登录时先登录再获取好友列表
                            ISDKPlatform.getInstance().getFriendsWithGoogleLogin(context, new ISDKCallback<String>() {

                                //返回好友列表
                                @Override
                                public void onSuccess(String result) {
                                    Log.d(TAG, result);
                                    try {
                                        JSONObject jo = new JSONObject();
                                        jo.put("result", "success");
                                        jo.put("type", accountType);
                                        jo.put("message", result);
                                        JSONObject jotounity = new JSONObject();
                                        jotounity.put("func", "onGetFriends");
                                        jotounity.put("json", jo.toString());
                                        onCallResult(jotounity.toString());

                                    } catch (JSONException e) {
                                        Log.d(TAG, e.getMessage());
                                    }
                                }

                                // 获取失败时的错误日志
                                @Override
                                public void onError(ISDKException e) {
                                    Log.d(TAG, e.getMessage());
                                    try {
                                        JSONObject jo = new JSONObject();
                                        jo.put("result", "fail");
                                        jo.put("type", accountType);
                                        jo.put("message", "");
                                        JSONObject jotounity = new JSONObject();
                                        jotounity.put("func", "onGetFriends");
                                        jotounity.put("json", jo.toString());
                                        onCallResult(jotounity.toString());

                                    } catch (JSONException e1) {
                                        Log.d(TAG, e1.getMessage());
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e1) {
                    Log.d(TAG, e1.getMessage());

                }
            }
        });
    }

    // 日志接口调用：如果需要统计其他事件调用接口printGameEventLog(Activity act, String eventname) 即可
    public void doPrintGameEventLog(String json) {
        // Passes the whole unparsed json string as the event name, from the UI thread;
        // doBITrackEvent is the variant that extracts EventName.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "_________________doPrintGameEventLog");
                ISDKPlatform.getInstance().printGameEventLog(context, json);
            }
        });
    }


    // 成就与排行榜
    public void doAchievement(String json) {
        // Handles achievements and leaderboards by AppType. Each branch replies onAchievement with
        // its own branch name as type and "success" or "fail", and no SDK data. An unknown AppType
        // sends nothing.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "_________________doAchievement");
                try {
                    JSONObject jo = new JSONObject(json);

                    String appType = jo.getString("AppType");
                    // Filled only by the branches that send an achievement id.
                    Bundle bundle = new Bundle();

                    if (appType.equals("ShowAchievements")) {

                        ISDKPlatform.getInstance().showAchievements(context, new ISDKCallback() {

                            @Override
                            public void onSuccess(Object o) {
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("result", "success");
                                    jo.put("type", "ShowAchievements");

                                    JSONObject jotounity = new JSONObject();
                                    jotounity.put("func", "onAchievement");
                                    jotounity.put("json", jo.toString());
                                    onCallResult(jotounity.toString());

                                } catch (JSONException e) {
                                    Log.d(TAG, e.getMessage());

                                }
                            }

                            @Override
                            public void onError(ISDKException e) {
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("result", "fail");
                                    jo.put("type", "ShowAchievements");

                                    JSONObject jotounity = new JSONObject();
                                    jotounity.put("func", "onAchievement");
                                    jotounity.put("json", jo.toString());
                                    onCallResult(jotounity.toString());

                                } catch (JSONException e1) {
                                    Log.d(TAG, e1.getMessage());

                                }
                            }
                        });
                    } else if (appType.equals("ShowLeaderboard")) {

                        ISDKPlatform.getInstance().showLeaderBoards(context, new ISDKCallback() {

                            @Override
                            public void onSuccess(Object o) {
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("result", "success");
                                    jo.put("type", "ShowLeaderboard");

                                    JSONObject jotounity = new JSONObject();
                                    jotounity.put("func", "onAchievement");
                                    jotounity.put("json", jo.toString());
                                    onCallResult(jotounity.toString());

                                } catch (JSONException e) {
                                    Log.d(TAG, e.getMessage());

                                }
                            }

                            @Override
                            public void onError(ISDKException e) {
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("result", "fail");
                                    jo.put("type", "ShowLeaderboard");

                                    JSONObject jotounity = new JSONObject();
                                    jotounity.put("func", "onAchievement");
                                    jotounity.put("json", jo.toString());
                                    onCallResult(jotounity.toString());

                                } catch (JSONException e1) {
                                    Log.d(TAG, e1.getMessage());

                                }
                            }
                        });
                    } else if (appType.equals("UnlockAchievement")) {
                        // UnlockAchievement requires AchievementName, which is passed as
                        // achievementID.
                        String achiname = jo.getString("AchievementName");
                        bundle.putString("achievementID", achiname);
                        ISDKPlatform.getInstance().unlockAchievement(context, bundle, new ISDKCallback() {

                            @Override
                            public void onSuccess(Object o) {
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("result", "success");
                                    jo.put("type", "UnlockAchievement");

                                    JSONObject jotounity = new JSONObject();
                                    jotounity.put("func", "onAchievement");
                                    jotounity.put("json", jo.toString());
                                    onCallResult(jotounity.toString());

                                } catch (JSONException e) {
                                    Log.d(TAG, e.getMessage());

                                }
                            }

                            @Override
                            public void onError(ISDKException e) {
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("result", "fail");
                                    jo.put("type", "UnlockAchievement");

                                    JSONObject jotounity = new JSONObject();
                                    jotounity.put("func", "onAchievement");
                                    jotounity.put("json", jo.toString());
                                    onCallResult(jotounity.toString());

                                } catch (JSONException e1) {
                                    Log.d(TAG, e1.getMessage());

                                }
                            }
                        });
                    } else if (appType.equals("IncrementAchievement")) {

                        String achiname = jo.getString("AchievementName");
                        // AchievementStep must be an int or numeric text, and getInt truncates a
                        // fractional value, so 2.7 becomes 2.
                        int achistep = jo.getInt("AchievementStep");
                        bundle.putString("achievementID", achiname);
                        bundle.putInt("achievementStep", achistep);
                        ISDKPlatform.getInstance().incrementAchievement(context, bundle, new ISDKCallback() {

                            @Override
                            public void onSuccess(Object o) {
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("result", "success");
                                    jo.put("type", "IncrementAchievement");

                                    JSONObject jotounity = new JSONObject();
                                    jotounity.put("func", "onAchievement");
                                    jotounity.put("json", jo.toString());
                                    onCallResult(jotounity.toString());

                                } catch (JSONException e) {
                                    Log.d(TAG, e.getMessage());

                                }
                            }

                            @Override
                            public void onError(ISDKException e) {
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("result", "fail");
                                    jo.put("type", "IncrementAchievement");

                                    JSONObject jotounity = new JSONObject();
                                    jotounity.put("func", "onAchievement");
                                    jotounity.put("json", jo.toString());
                                    onCallResult(jotounity.toString());

                                } catch (JSONException e1) {
                                    Log.d(TAG, e1.getMessage());

                                }
                            }
                        });
                    } else if (appType.equals("SubmitScore")) {
                        // SubmitScore reads only AchievementName, which is sent as achievementID.
                        String achiname = jo.getString("AchievementName");
                        bundle.putString("achievementID", achiname);
                        ISDKPlatform.getInstance().submitScore(context, bundle, new ISDKCallback() {

                            @Override
                            public void onSuccess(Object o) {
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("result", "success");
                                    jo.put("type", "SubmitScore");

                                    JSONObject jotounity = new JSONObject();
                                    jotounity.put("func", "onAchievement");
                                    jotounity.put("json", jo.toString());
                                    onCallResult(jotounity.toString());

                                } catch (JSONException e) {
                                    Log.d(TAG, e.getMessage());

                                }
                            }

                            @Override
                            public void onError(ISDKException e) {
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("result", "fail");
                                    jo.put("type", "SubmitScore");

                                    JSONObject jotounity = new JSONObject();
                                    jotounity.put("func", "onAchievement");
                                    jotounity.put("json", jo.toString());
                                    onCallResult(jotounity.toString());

                                } catch (JSONException e1) {
                                    Log.d(TAG, e1.getMessage());

                                }
                            }
                        });
                    }
                } catch (JSONException e1) {
                    Log.d(TAG, e1.getMessage());
                }
            }
        });
    }


    // 评分
    public void doRate(String json) {
        // Runs one rating action chosen by AppType. None of the branches sends anything to Unity,
        // and an unknown AppType does nothing.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "_________________doRate");
                try {
                    JSONObject jo = new JSONObject(json);
                    String appType = jo.getString("AppType");

                    if (appType.equals("GoToRate")) {
                        ISDKPlatform.getInstance().goToRate(context);

                    } else if (appType.equals("GoToRateWithDialog")) {
                        ISDKPlatform.getInstance().goToRateWithDialog(context);
                    } else if (appType.equals("getRateTimesOK")) {
                        // getRateTimes is called with the SDK's rate-ok or rate-cancel key, and
                        // nothing here reads a result from it.
                        ISDKPlatform.getInstance().getRateTimes(context, PROTOCOL_KEY_RATEOK);
                    } else if (appType.equals("getRateTimesCancel")) {
                        ISDKPlatform.getInstance().getRateTimes(context, PROTOCOL_KEY_RATECANCEL);
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage());

                }
            }
        });
    }


    /**
     * Sends the string to the OnCallResult method of the GameObject named NewAndroidHelper.
     * Payloads are double-encoded, as in {"func":"onItems","json":"{\"result\":\"success\",...}"},
     * so the receiver parses the outer object and then the json string. Being static, it works
     * from any callback without going through the instance.
     */
    public static void onCallResult(String json) {
        Log.d(TAG, "onCallResult = " + json);
        UnityPlayer.UnitySendMessage("NewAndroidHelper", "OnCallResult", json);
    }
}
