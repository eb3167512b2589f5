/*
 * Robolectric tests that start MainActivity, then build and init an XKXActionManager on the test
 * thread. Calls go through pjDelegate.jniCall with a function name and a JSON or plain argument.
 * Results are checked through the log lines and game messages recorded by UnityMessages. The tests
 * cover the SDK startup logs, package and channel helpers, foreground detection from the top
 * running task, the device info JSON, logout delivery, the handoff of calls made on another
 * thread, and how function names are dispatched.
 */
package com.galvevo.pj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.rentetix.projectj.MainActivity;
import com.unity3d.player.UnityMessages;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PjBridgeTest {

    private MainActivity activity;
    private XKXActionManager manager;

    @Before
    public void startGame() {
        // setup() runs the activity through creation and resume, so its SDKService already exists
        // before the manager is built.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        manager = new XKXActionManager(activity);
        // The thread that runs init here is the main looper's thread. The cross-thread test
        // expects calls to be posted back to that thread.
        manager.init();
    }

    /**
     * idle() drains the tasks posted to the main looper. Without it, results of a call handed to
     * that looper would not yet be recorded when the assertions read them.
     */
    private static void jni(String func, String json) {
        pjDelegate.jniCall(func, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initBuildsVoiceAgentAndStartsTheChannelSdk() {
        // The asserted strings are exact log lines, so any change to their wording breaks these
        // checks.
        assertTrue(UnityMessages.logs("Play800Agent").contains("----init Play800 SDK--end"));
        assertTrue(UnityMessages.logs("XKXActionManager").contains("----init sonnar SDK"));
    }

    @Test
    public void helpersReportPackageFacts() {
        // Expected values for the test build's package and channel settings. The CMBI channel id
        // is expected to be empty and debug mode off.
        assertEquals("1.0", XKXActionManager.getVersionName());
        assertEquals("googleplay", XKXActionManager.getChannelName());
        assertEquals("BILLING_APP_KEY", XKXActionManager.getBillingAppKey());
        assertEquals("", XKXActionManager.getCMBIChannelId());
        assertFalse(XKXActionManager.getDebugModel());
    }

    @Test
    public void foregroundOnlyWhenThisPackageOwnsTheTopTask() {
        // With no running tasks set on the shadow ActivityManager, the check must be false. A top
        // activity from another package is also false. Only this app's own MainActivity on top
        // counts as foreground.
        assertFalse(XKXActionManager.isAppOnForeground(activity));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        task.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf(am).setTasks(Collections.singletonList(task));
        assertFalse(XKXActionManager.isAppOnForeground(activity));
        // The same task object is edited in place and setTasks is not called again. The assertion
        // expects the new top activity to be seen.
        task.topActivity = new ComponentName(activity, MainActivity.class);
        assertTrue(XKXActionManager.isAppOnForeground(activity));
    }

    @Test
    public void deviceJsonInfoHasEveryField() throws Exception {
        JSONObject info = new JSONObject(manager.getDeviceJsonInfo());
        for (String key : new String[] {"MacAddress", "IMEI", "PackageName", "VersionName", "SystemSDKVersion",
                "DeviceName", "ScreenResolution", "AvailableMemory", "TotalMemory"}) {
            // The key is passed as the assertion message, so a failure names the missing field.
            assertTrue(key, info.has(key));
        }
        assertEquals("com.zenlanor.miniguardians", info.getString("PackageName"));
        // The resolution is expected as digits, a star, then digits, with width and height joined
        // by "*".
        assertTrue(info.getString("ScreenResolution").matches("\\d+\\*\\d+"));
        assertFalse(info.getString("TotalMemory").isEmpty());

        // Once ANDROID_ID is set in secure settings, getDeviceIMEI is expected to return that
        // value unchanged.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", manager.getDeviceIMEI());
    }

    @Test
    public void logoutReachesTheGame() throws Exception {
        jni("doLogout", "");
        // An empty argument still reaches the game: AllManager receives onLogout with an empty
        // string.
        assertEquals("", UnityMessages.last("AllManager", "onLogout"));
    }

    @Test
    public void callsFromAnotherThreadRunOnTheThreadThatRanInit() throws Exception {
        Thread game = new Thread(new Runnable() {
            @Override
            public void run() {
                pjDelegate.jniCall("doLogout", "");
            }
        });
        // join() only waits for the other thread to return. The logout must not be delivered yet,
        // because the call is posted to the init thread rather than run in place.
        game.start();
        game.join();
        assertNull(UnityMessages.last("AllManager", "onLogout"));
        // Draining the main looper runs the posted call, and only then does the onLogout message
        // appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", UnityMessages.last("AllManager", "onLogout"));
    }

    @Test
    public void eachFuncReachesVoiceAgentInAnyCase() {
        // Function names are matched without regard to case. "DOLOGIN" with "false" logs
        // autoLogin=false, and "doLogin" with an empty argument logs autoLogin=true.
        jni("DOLOGIN", "false");
        jni("doLogin", "");
        jni("onRoleEnterGameSuccess", "{\"USER_ID\":\"u1\",\"OID\":\"o1\",\"ROLE_NAME\":\"Hero\",\"ROLE_ID\":\"r1\",\"ROLE_LV\":\"5\",\"SERVER_NAME\":\"East\"}");
        jni("showFloatWindow", "TRUE");
        jni("doPay", "{\"USER_ID\":\"u1\"}");
        jni("doFly", "{}");
        assertTrue(UnityMessages.logs("Play800Agent").contains("----Cyou-doLogin-autoLogin=false"));
        assertTrue(UnityMessages.logs("Play800Agent").contains("----Cyou-doLogin-autoLogin=true"));
        // Role fields are mapped from the JSON: USER_ID to userID, ROLE_NAME to roleName and
        // ROLE_LV to roleLevel. The whole JSON is also passed on unchanged to doSubmitExtendData.
        assertTrue(UnityMessages.logs("Play800Agent").contains("----userID=u1--roleName=Hero-roleLevel=5"));
        assertTrue(UnityMessages.logs("Play800Agent").contains("----doSubmitExtendData--paramJson=={\"USER_ID\":\"u1\",\"OID\":\"o1\",\"ROLE_NAME\":\"Hero\",\"ROLE_ID\":\"r1\",\"ROLE_LV\":\"5\",\"SERVER_NAME\":\"East\"}"));
        assertTrue(UnityMessages.logs("Play800Agent").contains("----showFloatWindow--true"));
        assertTrue(UnityMessages.logs("Play800Agent").contains("----CyouAgent.dopay----{\"USER_ID\":\"u1\"}"));
        // An unknown name such as doFly is logged as an error rather than thrown.
        assertTrue(UnityMessages.logs("Payment_Play800").contains("error jni call: func=doFly"));
    }
}
