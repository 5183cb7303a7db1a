/*
 * Replacement for the Aliyun Log Service Android SDK (not served by any registry here): the
 * access key pair. The Log Service stand-in checks no signature, so LOGClient signs nothing.
 */
package com.aliyun.sls.android.sdk.core.auth;

public class PlainTextAKSKCredentialProvider {

    private final String accessKeyId;
    private final String accessKeySecret;

    public PlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }
}
