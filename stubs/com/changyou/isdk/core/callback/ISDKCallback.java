/*
 * Stand-in for the game platform SDK's request callback (the SDK is not here; see ISDKPlatform).
 */
package com.changyou.isdk.core.callback;

import com.changyou.isdk.core.exception.ISDKException;

public interface ISDKCallback<T> {

    void onSuccess(T result);

    void onError(ISDKException e);
}
