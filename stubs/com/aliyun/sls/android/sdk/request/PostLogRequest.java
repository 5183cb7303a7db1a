/*
 * Replacement for the Aliyun Log Service Android SDK (not served by any registry here): a
 * post of one log group to a project's logstore.
 */
package com.aliyun.sls.android.sdk.request;

import com.aliyun.sls.android.sdk.model.LogGroup;

public class PostLogRequest {

    public final String mProject;
    public final String mLogStoreName;
    public final LogGroup mLogGroup;

    public PostLogRequest(String project, String logStoreName, LogGroup logGroup) {
        mProject = project;
        mLogStoreName = logStoreName;
        mLogGroup = logGroup;
    }
}
