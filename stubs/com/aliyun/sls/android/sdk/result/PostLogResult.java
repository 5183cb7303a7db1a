/*
 * Replacement for the Aliyun Log Service Android SDK (not served by any registry here): the
 * result of a post that the server took.
 */
package com.aliyun.sls.android.sdk.result;

public class PostLogResult {
}
