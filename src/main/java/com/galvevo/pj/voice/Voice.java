/*
 * Routes engine calls to a VoiceAgent and reports the agent's results back to the engine. init()
 * first lets pjDelegate record this instance and build its Handler, then creates the agent with
 * this object as its listener. onFuncCall arrives on the Handler's thread and picks the agent
 * method by function name inside a Runnable that runs on the UI thread. The listener methods
 * forward successful results, plus cancelled payments, through unity3dCallback under fixed names
 * such as "onLogin".
 */
package com.galvevo.pj.voice;

import android.app.Activity;
import android.util.Log;

import com.galvevo.pj.pjDelegate;

/**
 * 渠道代理：把Unity的调用转到UI线程交给VoiceAgent处理，并把结果回传给Unity。
 */
public class Voice extends pjDelegate implements VoiceAgent.UCAgentListener {
    private final static String TAG = "Payment_Play800";
    private VoiceAgent ucAgent;
    private Activity mactivity = null;

    @Override
    public void init(Activity activity) {
        // super.init must run first so that jniCall can find this instance and the Handler exists
        // before any call is routed.
        super.init(activity);
        mactivity = activity;
        ucAgent = new VoiceAgent(activity, this);
        ucAgent.initPlay800SDK(activity); // 初始化SDK

    }

    @Override
    public void onFuncCall(final String func, final String paramJson) {
        super.onFuncCall(func, paramJson);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "----onFuncCall: func=" + func + "  -----paramJson:" + paramJson);
                // Names are matched ignoring case, so "DOLOGIN" also reaches doLogin.
                if (func.equalsIgnoreCase("doLogin")) {
                    ucAgent.doLogin(paramJson);

                } else if (func.equalsIgnoreCase("doLoginVerifySuccess")) {
                    ucAgent.doLoginVerifySuccess(paramJson);
                } else if (func.equalsIgnoreCase("doRequestBillingGoodsList")) {
                    ucAgent.doRequestBillingGoodsList(paramJson);
                } else if (func.equalsIgnoreCase("doPay")) {
                    ucAgent.doPay(paramJson); // 购买物品
                } else if (func.equalsIgnoreCase("doLogout")) {
                    ucAgent.doLogout(paramJson); // 退出账号登录

                } else if (func.equalsIgnoreCase("onRoleEnterGameSuccess")) {
                    // Entering the game stores the role data first, then runs the separate
                    // extend-data check on the same JSON.
                    ucAgent.onRoleEnterGameSuccess(paramJson);// 进入游戏需要提交时机统计数据
                    ucAgent.doSubmitExtendData(paramJson);
                } else if (func.equalsIgnoreCase("doCustomerService")) {
                    ucAgent.doCustomerService(paramJson); // 客服

                } else if (func.equalsIgnoreCase("onRoleQuitGame")) {
                    ucAgent.onRoleQuitGame(paramJson); // 退出游戏需要提交时机统计数据

                } else if (func.equalsIgnoreCase("doMBIUserActionEvent")) {

                } else if (func.equalsIgnoreCase("showChargeRecorder")) {
                    ucAgent.showChargeRecorder(paramJson);
                } else if (func.equalsIgnoreCase("showFloatWindow")) {
                    ucAgent.showFloatWindow(paramJson); // paramJson： "true" or "false"
                } else if (func.equalsIgnoreCase("doExitGame")) {
                    ucAgent.doExitGame(paramJson);
                } else {
                    // Reached only for names no branch matches; doMBIUserActionEvent has its own
                    // empty branch, so it never logs here.
                    Log.e(TAG, "error jni call: func=" + func);
                }
            }
        };
        // runOnUiThread runs the Runnable at once when already on the UI thread and posts it
        // otherwise, so the agent methods always execute on the UI thread.
        mactivity.runOnUiThread(run);
    }

    @Override
    public void onLoginResult(VoiceAgent.UCLoginResult cyouLoginResult, String loginResultJson) { // resultJson参数为登陆返回的json数据。
        // Login statuses other than UC_LOGIN_OK are dropped here, so the engine hears nothing for
        // a cancelled or failed login.
        if (cyouLoginResult == VoiceAgent.UCLoginResult.UC_LOGIN_OK) {
            Log.d(TAG, "----call Unity onLogin -1----" + loginResultJson);
            unity3dCallback("onLogin", loginResultJson);
        }
    }

    @Override
    public void onPayResult(VoiceAgent.UCPayResult cyouPayResult, String payResultJson) {
        // Completed and cancelled payments both go out as "onPay" with only the JSON; the status
        // value itself is not sent, and failures send nothing.
        if (cyouPayResult == VoiceAgent.UCPayResult.UC_PAY_OK || cyouPayResult == VoiceAgent.UCPayResult.UC_PAY_CANCEL) {
            Log.d(TAG, "----call Unity onPay ----" + payResultJson);
            unity3dCallback("onPay", payResultJson);
        }
    }

    @Override
    public void onGoodListResult(VoiceAgent.UCGoodsListResult cyouGoodsListResult, String goodsListResultJson) {
        // Only UC_GOODSLIST_OK reaches the engine.
        if (cyouGoodsListResult == VoiceAgent.UCGoodsListResult.UC_GOODSLIST_OK) {
            Log.d(TAG, "----call Unity onGoodsList----" + goodsListResultJson);
            unity3dCallback("onGoodsList", goodsListResultJson);
        }
    }

    @Override
    public void onLogoutResult(VoiceAgent.UCLogoutResult cyouLogoutResult, String logoutResultJson) {
        // doLogout in VoiceAgent reports this status with an empty string, so the engine gets
        // {"func":"onLogout","json":""}.
        if (cyouLogoutResult == VoiceAgent.UCLogoutResult.UC_LOGOUT_OK) {
            Log.d(TAG, "----call Unity onLogout");
            unity3dCallback("onLogout", logoutResultJson);
        }
    }
}
