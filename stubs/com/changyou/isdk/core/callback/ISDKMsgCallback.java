/*
 * Stand-in for the game platform SDK's banner callback (the SDK is not here; see ISDKPlatform).
 */
package com.changyou.isdk.core.callback;

public interface ISDKMsgCallback {

    void getMsg(String msg);
}
