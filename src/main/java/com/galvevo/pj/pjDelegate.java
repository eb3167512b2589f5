/*
 * Base bridge for calls from the game engine. The static jniCall hands a function name and JSON to
 * the instance recorded by init(). doCall packs them into a Message, and the Handler created in
 * init() then runs onFuncCall on its own thread. init() must therefore run before jniCall, on a
 * thread with a Looper. Results go the other way through unity3dCallback, which wraps name and
 * JSON and sends them to the engine's AllManager object.
 */
package com.galvevo.pj;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class pjDelegate {
	protected static final String TAG = "Payment";
	public static final int MSG_FUNC_CALL = 301;
	public static final String FunctionName = "FunctionName";
	public static final String ParamJson = "paramJson";

	/**
	 * Set by init(); the delegate initialised last receives every jniCall.
	 */
	protected static pjDelegate mThis = null;
	protected static Activity mActivity = null;

	protected String mMac = null;
	protected Handler mHandler = null;

	public void onFuncCall(String func, String paramJson) {
		Log.d(TAG, "onFuncCall not implement!!!");
	}

	public void init(Activity activity) {
		mActivity = activity;
		mThis = this;

		// The no-argument Handler binds to the Looper of the thread calling init(), which is where
		// handleMessage and onFuncCall run.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case MSG_FUNC_CALL: {
						Bundle bundle = msg.getData();
						String func = bundle.getString(FunctionName);
						String paramJson = bundle.getString(ParamJson);
						onFuncCall(func, paramJson);
						break;
					}
					default:
						break;
					}
				} catch (Throwable e) {
					// Catching Throwable keeps a failing call from escaping the Handler's
					// dispatch.
					e.printStackTrace();
				}
			}
		};
	}

	public static void unity3dSendMessage(String funcAndJson) {
		Log.d(TAG, "----send message to Unity3D, message data="
				+ funcAndJson);
		UnityPlayer.UnitySendMessage("AllManager", "OnCallResult", funcAndJson);
	}

	public static void unity3dCallback(String func, String json) {
		try {
			// For example func "onLogout" with json "" is sent as {"func":"onLogout","json":""}.
			JSONObject jobj = new JSONObject();
			jobj.put("func", func);
			jobj.put("json", json);
			unity3dSendMessage(jobj.toString());
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	// 简单粗暴的；直接转入主线程 《 参数传递操作的繁忙;
	private void doCall(String func, String paramJson) {
		Message message = new Message(); // 生成消息对象
		message.what = MSG_FUNC_CALL; // 设置消息的类型
		Bundle data = new Bundle();
		data.putString(ParamJson, paramJson);
		data.putString(FunctionName, func);
		message.setData(data);
		mHandler.sendMessage(message);

	}

	public static void jniCall(String func, String paramJson) {
		Log.d(TAG, "----jniCall:" + func);
		// mThis stays null until init() runs, so this call needs init() first.
		mThis.doCall(func, paramJson);
	}

}
