/*
 * Replacement for the Aliyun Log Service Android SDK (not served by any registry here): the
 * error of a post that failed: a code and a message.
 */
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {

    private final String errorCode;
    private final String errorMessage;

    public LogException(String errorCode, String errorMessage) {
        super(errorCode + ": " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
