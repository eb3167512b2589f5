/*
 * Robolectric tests that make the game's calls to SDKService.jniCall, each a function name and a
 * JSON string, and check what comes back. Replies are read through UnityMessages, as the json of
 * the last NewAndroidHelper OnCallResult envelope with a given func, along with the lines each
 * library logs under its own tag. Before every test a new MainActivity is set up and the
 * SDKService singleton is taken. The ISDKPlatform singleton answers each request at once and keeps
 * the device id, the uid and the bindings in its preferences, so later calls see what earlier ones
 * stored.
 */
package com.rentetix.projectj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.changyou.isdk.core.callback.ISDKCallback;
import com.changyou.isdk.game.ISDKPlatform;
import com.unity3d.player.UnityMessages;
import com.zenlanor.miniguardians.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SDKServiceTest {

    /** A purchase request without GoodsType and its closing brace. */
    private static final String ORDER = "{\"ServerID\":\"1\",\"RoleID\":\"2\",\"RoleName\":\"r\",\"OrderID\":\"o1\",\"GoodsID\":\"g\","
            + "\"RegistID\":\"reg\",\"GoodsName\":\"n\",\"GoodsDesc\":\"d\",\"GoodsPrice\":\"0.99\",\"GoodsNum\":\"1\"";

    /**
     * Kept so the lifecycle test can pause, resume and destroy the same activity that the start-up
     * checks ran against.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SDKService sdk;

    @Before
    public void startApp() {
        // setup() runs create, start and resume, so MainActivity's start-up calls to the analytics
        // and support desk libraries are logged before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        sdk = SDKService.getInstance();
    }

    /**
     * Returns the parsed json of the last reply filed under replyFunc, or null if there is none.
     * If this call sends nothing, an older reply with the same func would still be returned, so
     * tests that expect silence compare message counts instead.
     */
    private JSONObject call(String func, String json, String replyFunc) throws JSONException {
        sdk.jniCall(func, json);
        String reply = UnityMessages.last("NewAndroidHelper", replyFunc);
        return reply == null ? null : new JSONObject(reply);
    }

    /**
     * The number of messages the game has received so far; a before and after pair that stays
     * equal shows that a call sent nothing.
     */
    private int sent() {
        return UnityMessages.all().size();
    }

    @Test
    public void startUpSetsUpAnalyticsAndSupportDesk() {
        String deviceId = ISDKPlatform.getInstance().getMbiDeviceID(activity);
        // Encodes the bytes from getBytes() with the platform's default charset; the device id is
        // what gets Base64-encoded for the analytics customer id.
        String base64 = java.util.Base64.getEncoder().encodeToString(deviceId.getBytes());
        assertTrue(UnityMessages.logs("AppsFlyerLib").contains("setCustomerUserId " + base64));
        assertTrue(UnityMessages.logs("AppsFlyerLib").contains("startTracking " + activity.getString(R.string.apps_flyer_devkey)));
        // Index 1 assumes exactly one Helpshift line comes before the install line at start-up.
        String install = UnityMessages.logs("Helpshift").get(1);
        assertTrue(install, install.startsWith("install " + activity.getString(R.string.Helpshift_app_key) + " "
                + activity.getString(R.string.Helpshift_app_domain) + " " + activity.getString(R.string.Helpshift_app_id)));
    }

    @Test
    public void pushMessageThatOpenedTheAppReachesTheGame() throws JSONException {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("Message", "Gift ready");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("Gift ready", UnityMessages.last("NewAndroidHelper", "onGCM"));
    }

    @Test
    public void initSdkReportsResultDeviceAndChannel() throws JSONException {
        JSONObject reply = call("initSdk", "{}", "InitSDK");
        assertEquals("success", reply.getString("result"));
        assertEquals(ISDKPlatform.getInstance().getMbiDeviceID(activity), reply.getString("deviceid"));
        // The channel comes from AppInfoUtil, which reads the UMENG_CHANNEL meta-data from the
        // manifest, so this checks the build's manifest too.
        assertEquals("googleplay", reply.getString("channel"));
    }

    @Test
    public void loginThenSwitchAccountGiveTheNewUidToLaterCalls() throws JSONException {
        JSONObject login = call("doLogin", "", "onLogin");
        assertEquals("android", login.getString("platform"));
        assertEquals("googleplay", login.getString("channel"));
        assertFalse(login.getString("token").isEmpty());

        JSONObject switched = call("doSwitchAccount", "{\"AccountType\":\"FACEBOOK\",\"Mode\":\"true\"}", "onSwitchAccount");
        assertEquals("success", switched.getString("result"));
        assertNotEquals(login.getString("uid"), switched.getString("uid"));
        assertNotEquals(login.getString("token"), switched.getString("token"));

        JSONObject bound = call("doBindAccount", "{\"AccountType\":\"GOOGLE\"}", "onBindAccount");
        // The platform builds an open id as type, colon and user id. The oid ending in the
        // switched uid shows that the bind request carries the uid of the latest sign-in.
        assertTrue(bound.getString("oid").endsWith(switched.getString("uid")));
    }

    @Test
    public void switchAccountNeedsAKnownTypeAndAMode() throws JSONException {
        assertEquals("fail", call("doSwitchAccount", "{\"AccountType\":\"TWITTER\",\"Mode\":\"false\"}", "onSwitchAccount").getString("result"));
        int before = sent();
        sdk.jniCall("doSwitchAccount", "{\"AccountType\":\"FACEBOOK\"}");
        assertEquals(before, sent());
    }

    @Test
    public void bindAndUnbindAccount() throws JSONException {
        JSONObject bound = call("doBindAccount", "{\"AccountType\":\"FACEBOOK\"}", "onBindAccount");
        assertEquals("success", bound.getString("result"));
        assertEquals("FACEBOOK", bound.getString("type"));
        String oid = bound.getString("oid");

        assertEquals("fail", call("doUnBindAccount", "{\"AccountType\":\"FACEBOOK\",\"Oid\":\"other\"}", "onUnBindAccount").getString("result"));
        assertEquals("success", call("doUnBindAccount", "{\"AccountType\":\"FACEBOOK\",\"Oid\":\"" + oid + "\"}", "onUnBindAccount").getString("result"));
        assertEquals("fail", call("doBindAccount", "{\"AccountType\":\"TWITTER\"}", "onBindAccount").getString("result"));
    }

    @Test
    public void friendsInviteAndShare() throws JSONException {
        JSONObject friends = call("doGetFriends", "{\"AppType\":\"GOOGLE\"}", "onGetFriends");
        assertEquals("success", friends.getString("result"));
        assertEquals("GOOGLE", friends.getString("type"));
        assertEquals("[]", friends.getString("message"));
        assertEquals("success", call("doInvite", "Join me", "onInvite").getString("result"));

        String share = "{\"ImageUrl\":\"i\",\"Title\":\"t\",\"Desc\":\"d\",\"ContentUrl\":\"https://game/page\"}";
        assertEquals("https://game/page", call("doShare", share, "onInvite").getString("message"));
        int before = sent();
        sdk.jniCall("doShare", "{\"ImageUrl\":\"i\",\"Title\":\"t\",\"Desc\":\"d\"}");
        assertEquals(before, sent());
    }

    @Test
    public void itemsPurchaseAndPatch() throws JSONException {
        JSONObject items = call("doItems", "{}", "onItems");
        assertEquals("success", items.getString("result"));
        assertEquals("[]", items.getString("items"));

        String order = ORDER + ",\"GoodsType\":\"gem\"}";
        JSONObject purchase = call("doPurchase", order, "onPurchase");
        assertEquals("fail", purchase.getString("result"));
        assertEquals("1002", purchase.getString("orderinfo"));

        assertEquals("success", call("doPatch", "{}", "onPatch").getString("result"));
    }

    @Test
    public void paidPurchaseWithoutGoodsTypeStillReachesTheGame() throws Exception {
        // Swaps the private static singleton by reflection for a subclass whose purchase succeeds
        // with "paid " plus pushInfo. The "paid o1" reply shows that pushInfo carries the OrderID.
        // The finally block restores the old instance so later tests get the default behaviour.
        Field platform = ISDKPlatform.class.getDeclaredField("instance");
        platform.setAccessible(true);
        Object unpaid = platform.get(null);
        platform.set(null, new ISDKPlatform() {
            @Override
            public void purchase(Activity activity, Bundle request, ISDKCallback<String> callback) {
                callback.onSuccess("paid " + request.getString("pushInfo"));
            }
        });
        try {
            // This order has no GoodsType at all, only the closing brace.
            String order = ORDER + "}";
            JSONObject purchase = call("doPurchase", order, "onPurchase");
            assertEquals("success", purchase.getString("result"));
            assertEquals("paid o1", purchase.getString("orderinfo"));
        } finally {
            platform.set(null, unpaid);
        }
    }

    @Test
    public void achievementsOfEachType() throws JSONException {
        String[][] calls = {
                {"ShowAchievements", ""}, {"ShowLeaderboard", ""}, {"UnlockAchievement", ",\"AchievementName\":\"a1\""},
                {"IncrementAchievement", ",\"AchievementName\":\"a1\",\"AchievementStep\":2"},
                {"SubmitScore", ",\"AchievementName\":\"a1\""}};
        for (String[] c : calls) {
            JSONObject reply = call("doAchievement", "{\"AppType\":\"" + c[0] + "\"" + c[1] + "}", "onAchievement");
            assertEquals(c[0], reply.getString("type"));
            assertEquals("success", reply.getString("result"));
        }
        int before = sent();
        sdk.jniCall("doAchievement", "{\"AppType\":\"UnlockAchievement\"}");
        assertEquals(before, sent());
    }

    @Test
    public void rateOpensTheStorePageAndCountsTheDialog() {
        sdk.jniCall("doRate", "{\"AppType\":\"GoToRate\"}");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zenlanor.miniguardians", store.getDataString());

        sdk.jniCall("doRate", "{\"AppType\":\"GoToRateWithDialog\"}");
        // The click has to be followed by idling the main looper before the count is read; the OK
        // button adds one to the rateOK count in preferences and then opens the same store page
        // again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected 1 needs the rateOK count to start this test at zero.
        assertEquals(1, ISDKPlatform.getInstance().getRateTimes(activity, ISDKPlatform.PROTOCOL_KEY_RATEOK));
        assertEquals(store.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void eventsReachTheEventLogAndAnalytics() {
        sdk.jniCall("doPrintGameEventLog", "level_up");
        sdk.jniCall("doBITrackEvent", "{\"EventName\":\"login\"}");
        assertTrue(UnityMessages.logs("ISDKPlatform").contains("event level_up"));
        assertTrue(UnityMessages.logs("ISDKPlatform").contains("event login"));

        sdk.jniCall("doTrackEvent", "{\"EventName\":\"tutorial\",\"EventValue\":\"3\"}");
        // The map is printed through a TreeMap, so EventName becomes the only key, with EventValue
        // as its value, as in {tutorial=3}.
        assertTrue(UnityMessages.logs("AppsFlyerLib").contains("trackEvent tutorial {tutorial=3}"));
        assertTrue(UnityMessages.logs("FirebaseAnalytics").contains("logEvent tutorial {tutorial=3}"));
    }

    @Test
    public void supportDeskGetsTheScreenWithMetadataAndTier() {
        String player = "{\"ServerID\":\"S1\",\"ServerName\":\"East\",\"UserID\":\"u\",\"RoleID\":\"r\",\"RoleName\":\"n\",\"Level\":\"9\",\"PayGem\":\"5000\"}";
        sdk.jniCall("doConversation", player);
        sdk.jniCall("doHelpFAQs", player.replace("5000", "49"));
        sdk.jniCall("doFAQSection", "");
        sdk.jniCall("doSingleFAQ", "");
        java.util.List<String> shown = UnityMessages.logs("Helpshift");
        String conversation = shown.get(shown.size() - 4);
        assertTrue(conversation, conversation.startsWith("showConversation "));
        assertTrue(conversation, conversation.contains("hs-tags=[tier 2]") && conversation.contains("serverid=S1"));
        assertTrue(shown.get(shown.size() - 3).contains("hs-tags=[tier 0]"));
        assertEquals("showFAQSection SECTION_PUBLISH_ID", shown.get(shown.size() - 2));
        assertEquals("showSingleFAQ QUESTION_PUBLISH_ID", shown.get(shown.size() - 1));
    }

    @Test
    public void gemToMoneyTiers() {
        int[] gems = {-50, 0, 49, 50, 4999, 5000, 49999, 50000};
        String[] tiers = {"tier 0", "tier 0", "tier 0", "tier 1", "tier 1", "tier 2", "tier 2", "tier 3"};
        for (int i = 0; i < gems.length; i++) {
            String[] tags = sdk.GemToMoney(gems[i]);
            assertEquals(1, tags.length);
            assertEquals(String.valueOf(gems[i]), tiers[i], tags[0]);
        }
    }

    @Test
    public void testPauseAndSwitchBack() throws JSONException {
        sdk.jniCall("doTest", "{}");
        assertEquals("", UnityMessages.last("NewAndroidHelper", "Test"));
        assertTrue(sdk.isPause());
        sdk.jniCall("doSetPause", "{\"SetPause\":false}");
        assertFalse(sdk.isPause());
        sdk.switchBack(true);
        assertEquals("TRUE", UnityMessages.last("NewAndroidHelper", "onSwitchBack"));
    }

    @Test
    public void unknownFunctionSendsNothing() throws JSONException {
        int before = sent();
        sdk.jniCall("doSomethingElse", "{}");
        sdk.jniCall("dotest", "{}");
        assertEquals(before, sent());
    }

    @Test
    public void lifecycleReachesThePlatformOnlyWithThePlayStore() {
        controller.pause();
        assertFalse(UnityMessages.logs("ISDKPlatform").contains("onPause"));
        assertFalse(UnityMessages.logs("UMGameAgent").contains("onPause"));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launch, store);
        controller.resume().pause().stop().destroy();
        assertTrue(UnityMessages.logs("ISDKPlatform").contains("onResume"));
        assertTrue(UnityMessages.logs("UMGameAgent").contains("onPause"));
        assertTrue(UnityMessages.logs("ISDKPlatform").contains("onDestroy"));
    }
}
