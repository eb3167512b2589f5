/*
 * Stand-in for the game platform SDK's error (the SDK is not here; see ISDKPlatform): a message
 * and a code.
 */
package com.changyou.isdk.core.exception;

public class ISDKException extends Exception {

    private final int errCode;

    public ISDKException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
