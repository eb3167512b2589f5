/*
 * Stand-in for the game platform SDK's push message callback (the SDK is not here; see
 * ISDKPlatform).
 */
package com.changyou.isdk.core.callback;

public interface ISDKStringCallback<T> {

    void finish(T result);
}
