/*
 * Keeps the login, role and purchase state that the engine sends as JSON, and reports outcomes to
 * a UCAgentListener, which is the Voice that created it. The do* and onRole* methods parse their
 * JSON into fields, and showFloatWindow later reads those fields, so it sees whatever the latest
 * call set. The private on* methods and onBillingGoodsList turn results into listener calls with
 * an OK status. Construction reads the channel name from XKXActionManager, so an XKXActionManager
 * must exist first.
 */
package com.galvevo.pj.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galvevo.pj.XKXActionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道接入处理类，初始化，登录，购买，切换用户等
 */
public class VoiceAgent {
    protected String uid;
    protected String token;
    protected String orderId;
    protected String price;
    private static final String TAG = "Play800Agent";
    private final String projName = "侠客行";
    /**
     * Evaluated when the object is built; it reads XKXActionManager's static activity, and it
     * holds null when the manifest has no channel entry.
     */
    private final String Channel = XKXActionManager.getChannelName();
    private Activity mActivity;
    private String mToken = "";
    /**
     * Set from OID by doLoginVerifySuccess or onRoleEnterGameSuccess; showFloatWindow sends
     * "default" while it is still empty.
     */
    private String mOID = "";
    private UCAgentListener ucAgentListener;

    private String userID;
    private String serverID;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String serverName;

    private String goodsRegisterId;
    private String goodsId;
    private String goodsNumber;
    private String goodsPrice;
    private String goodsName;
    private String goodsDescribe;

    private ProgressDialog mDialog;

    /**
     * @param activity
     * @param cyouAgentListener
     *
     * 初始化基础参数
     */
    public VoiceAgent(Activity activity, UCAgentListener cyouAgentListener) {
        mActivity = activity;
        ucAgentListener = cyouAgentListener;
        mDialog = new ProgressDialog(mActivity);
        mDialog.setMessage("登录验证中");
    }

    public void initPlay800SDK(Activity activity) {
        XKXActionManager.getDebugModel();
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager != null) {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            // Continues only when application info for this package was found; a failed lookup is
            // printed and initTessar is skipped.
            if (applicationInfo != null) {
                
                Log.d(TAG, "----init Play800 SDK--end");
                this.initTessar();

            }

        }


    }

    private void initTessar() {
        Log.d("XKXActionManager", "----init sonnar SDK");
    }

    public void showFloatWindow(String paramJson) {
        Bundle bundle = new Bundle();
        // paramJson must be non-null, since equalsIgnoreCase is called on it; any value other than
        // "true", in any case, takes the false branch.
        if (paramJson.equalsIgnoreCase("true")) {
            Log.d(TAG, "----showFloatWindow--true");
        } else {
            Log.d(TAG, "----showFloatWindow--false");
        }
        // An empty or null mOID becomes "default"; the other values come from fields set by
        // earlier calls and stay null if none has run.
        bundle.putString("uin", TextUtils.isEmpty(mOID) ? "default" : mOID);
        bundle.putString("game_id", XKXActionManager.getBillingAppKey());
        bundle.putString("player_id", userID);
        bundle.putString("server_id", serverID);
        bundle.putString("server_name", serverName);
        bundle.putString("role_id", roleID);
        bundle.putString("role_name", roleName);
    }

    /**
     * @param paramJson
     *          登录
     */ 
    public void doLogin(String paramJson) {
        Log.d(TAG, "----Cyou-doLogin-start");

        // Any case of "false" counts as autoLogin false and every other value as true; a null
        // paramJson throws here.
        if (paramJson.equalsIgnoreCase("false")) {
            Log.d(TAG, "----Cyou-doLogin-autoLogin=false");

        } else {
            Log.d(TAG, "----Cyou-doLogin-autoLogin=true");
        }

    }

    private void onLogin(JSONObject obj) {
        try {
            // Adds the empty string getCMBIChannelId returns; a JSONException here is printed and
            // the login is still reported.
            obj.put("CMBI_CHANNEL_ID", XKXActionManager.getCMBIChannelId()); //此参数为可选
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "----Play800-Login-success--resultJson==" + obj);
        ucAgentListener.onLoginResult(UCLoginResult.UC_LOGIN_OK, obj.toString());

    }

    public void checkValidation(String result) {

    }

    // 保存登录验证后的用户数据
    public void doLoginVerifySuccess(String paramJson) {
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            // getString throws on a missing key, so fields are assigned in order up to the first
            // missing one: {"USER_ID":"u1","OID":"o9"} sets userID to u1, then fails on SERVER_ID
            // and leaves serverID and mOID unchanged.
            userID = jsonObject.getString("USER_ID");
            serverID = jsonObject.getString("SERVER_ID");
            mOID = jsonObject.getString("OID");
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * @param paramJson
     *          注销
     */
    public void doLogout(String paramJson) {
        onLogout();
    }

    /**
     * @param
     *          注销
     */
    private void onLogout() {
        // Reports UC_LOGOUT_OK with an empty JSON string straight away; no other step is taken.
        ucAgentListener.onLogoutResult(UCLogoutResult.UC_LOGOUT_OK, ""); // 用户注销登录
    }

    /**
     * @param paramJson
     *
     * 打点
     */
    public void onRoleEnterGameSuccess(String paramJson) {
        Log.d(TAG, "----onRoleEnterGameSuccess--paramJson==" + paramJson);
        try {
            JSONObject roleJson = new JSONObject(paramJson);
            // Same rule as doLoginVerifySuccess: keys are read in this order and the first missing
            // one stops the rest.
            userID = roleJson.getString("USER_ID");    // 用户id
            mOID = roleJson.getString("OID"); // oid，由前端传过来
            roleName = roleJson.getString("ROLE_NAME");// ！角色名称
            roleID = roleJson.getString("ROLE_ID");    //！角色id
            roleLevel = roleJson.getString("ROLE_LV"); //！角色等级
            serverName = roleJson.getString("SERVER_NAME"); // 服务器名称
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "----userID=" + userID + "--roleName=" + roleName + "-roleLevel=" + roleLevel);
    }

    public void onRoleQuitGame(String paramJson) {
        Log.d(TAG, "----onRoleQuitGame--paramJson==" + paramJson);
        try {
            JSONObject roleJson = new JSONObject(paramJson);
            // Only USER_ID, ROLE_NAME and ROLE_LV are read here; roleID, mOID and the server
            // fields keep their earlier values.
            userID = roleJson.getString("USER_ID");
            roleName = roleJson.getString("ROLE_NAME");// ！角色名称
            roleLevel = roleJson.getString("ROLE_LV"); //！角色等级
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "----userID=" + userID + "--roleName=" + roleName + "-roleLevel=" + roleLevel);
    }

    public void doSubmitExtendData(String paramJson) {
        Log.d(TAG, "----doSubmitExtendData--paramJson==" + paramJson);
        try {
            // Only checks that paramJson parses as JSON; a parse failure is printed and nothing is
            // stored.
            new JSONObject(paramJson); // 仅校验参数格式
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void doCustomerService(String paramJson) {
        Log.d(TAG, "----doCustomerService--paramJson==" + paramJson);
        try {
            JSONObject roleJson = new JSONObject(paramJson);
            // Updates userID, roleID and serverName, stopping at the first missing key.
            userID = roleJson.getString("USER_ID");
            roleID = roleJson.getString("ROLE_ID");
            serverName = roleJson.getString("SERVER_NAME");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @param paramJson
     *          请求商品列表
     */
    public void doRequestBillingGoodsList(String paramJson) {
    }

    protected void onBillingGoodsList(JSONObject obj) {
        Log.d(TAG, "----UC ask BillingGoodsList--resultJson==" + obj);
        // Always reports UC_GOODSLIST_OK, which Voice forwards to the engine as "onGoodsList".
        ucAgentListener.onGoodListResult(UCGoodsListResult.UC_GOODSLIST_OK, obj.toString());
    }

    /**
     * @param paramJson
     *
     * 购买商品
     */
    public void doPay(String paramJson) {
        Log.d(TAG, "----CyouAgent.dopay----" + paramJson);
        try {
            JSONObject doPayParamJson = new JSONObject(paramJson);

            // Role and server keys are read before goods keys, so a missing goods key still leaves
            // the role data updated; any parse or missing-key error is swallowed.
            userID = doPayParamJson.getString("USER_ID");	//！用户id
            roleID = doPayParamJson.getString("ROLE_ID");    //！角色id
            roleName = doPayParamJson.getString("ROLE_NAME");//！角色名称
            roleLevel = doPayParamJson.getString("ROLE_LV"); //！角色等级
            serverID = doPayParamJson.getString("SERVER_ID"); //！服务器id
            serverName = doPayParamJson.getString("SERVER_NAME"); //！服务器名称

            goodsRegisterId = doPayParamJson.getString("GOODS_REGISTER_ID");
            goodsId = doPayParamJson.getString("GOODS_ID");       // 商品id
            goodsNumber = doPayParamJson.getString("GOODS_NUMBER");  // 商品数量
            goodsPrice = doPayParamJson.getString("GOODS_PRICE");  // 充值金额
            goodsName = doPayParamJson.getString("GOODS_NAME");   //商品名称
            goodsDescribe = doPayParamJson.getString("GOODS_DESC");  //商品描述
            // ORDER_ID must be present to reach the log below, but its value is not stored.
            doPayParamJson.getString("ORDER_ID"); // 服务器定义的订单ID
            Log.d(TAG, "----WXCommPlatform.getInstance().showChargePage----");

        } catch (JSONException e) {

        }
    }

    private void onPay(JSONObject obj) {
        Log.d(TAG, "----Cyou-dopay-success--resultJson==" + obj);
        try {
            // Expects "data" to be a string that itself holds JSON with order_id and price; e.g.
            // order_id A1 and price 6 set orderId and price, and that inner object's text goes to
            // the listener; a missing key stops before the listener call.
            JSONObject dataJson = new JSONObject(obj.getString("data"));
            orderId = dataJson.getString("order_id");
            price = dataJson.getString("price");
            Log.d(TAG, "----dopay-result-orderId==" + orderId + "--price==" + price);
            ucAgentListener.onPayResult(UCPayResult.UC_PAY_OK, dataJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param paramJson
     *
     * 查看充值记录
     */
    public void showChargeRecorder(String paramJson) {
    }


    /**
     * @param paramJson
     * 退出游戏
     */
    public void doExitGame(String paramJson) {
    }

    /***********************************  回调  ************************************/
    public interface UCAgentListener {
        /**
         * 被回调方法，登陆返回
         * @param cyouLoginResult
         * @param resultJson
         */
        void onLoginResult(UCLoginResult cyouLoginResult, String resultJson);
        /**
         * 被回调方法，购买返回
         * @param cyouPayResult
         * @param resultJson
         */
        void onPayResult(UCPayResult cyouPayResult, String resultJson);
        /**
         * 被回调方法，购买商品列表返回
         * @param cyouGoodsListResult
         * @param goodsListResultJson
         */
        void onGoodListResult(UCGoodsListResult cyouGoodsListResult, String goodsListResultJson);
        /**
         * 被回调方法，注销返回
         * @param cyouLogoutResult
         */
        void onLogoutResult(UCLogoutResult cyouLogoutResult, String logoutResultJson);
    }

    /**
     * Call it on the UI thread; the null button listener means the button just closes the dialog.
     */
    public void MessageBox(String szTitle, String szMsg) {
        //弹出窗用于调试，正式版本时可注销此函数
        new AlertDialog.Builder(mActivity)
                .setTitle(szTitle)
                .setMessage(szMsg)
                .setPositiveButton("确定", null)
                .show();
    }

    /********************** 返回结果 ***********************/
    enum UCLoginResult {
        /**
         * Voice forwards only this login status to the engine.
         */
        UC_LOGIN_OK,
        UC_LOGIN_CANCEL,
        UC_LOGIN_FAILED
    }

    enum UCPayResult {
        /**
         * Voice forwards UC_PAY_OK and UC_PAY_CANCEL alike as "onPay"; UC_PAY_FAILED sends
         * nothing.
         */
        UC_PAY_OK,
        UC_PAY_CANCEL,
        UC_PAY_FAILED
    }

    enum UCGoodsListResult {
        UC_GOODSLIST_OK,
        UC_GOODSLIST_ERROR
    }

    enum UCLogoutResult {
        UC_LOGOUT_OK,
        UC_LOGOUT_ERROR
    }
}
