/*
 * Replacement for the Aliyun Log Service Android SDK (not served by any registry here): its
 * debug switch. When it is on, LOGClient logs each post's answer.
 */
package com.aliyun.sls.android.sdk;

public class SLSLog {

    static boolean enabled = false;

    public static void enableLog() {
        enabled = true;
    }
}
