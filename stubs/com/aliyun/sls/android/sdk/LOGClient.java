/*
 * Replacement for the Aliyun Log Service Android SDK (not served by any registry here): the
 * client. It posts a log group as JSON to http://<endpoint>/logstores/<logstore>, the project in
 * the x-log-project header, off the calling thread, with the configured timeouts and retries.
 * It signs nothing: the stand-in server checks no key.
 */
package com.aliyun.sls.android.sdk;

import android.content.Context;

import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class LOGClient {

    private final String endpoint;
    private final ClientConfiguration conf;

    public LOGClient(Context context, String endpoint, PlainTextAKSKCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        this.endpoint = endpoint;
        this.conf = conf;
        SLSDatabaseManager.getInstance().open(context);
    }

    public void asyncPostLog(final PostLogRequest request,
                             final CompletedCallback<PostLogRequest, PostLogResult> callback) throws LogException {
        final URL url;
        try {
            url = new URL("http://" + endpoint + "/logstores/" + request.mLogStoreName);
        } catch (MalformedURLException e) {
            throw new LogException("InvalidEndpoint", e.getMessage());
        }
        final byte[] body = request.mLogGroup.toJsonString().getBytes(StandardCharsets.UTF_8);
        // Each call gets its own thread, and a failed post only goes to the callback: this stub
        // ignores maxConcurrentRequest and cachable, which the Aliyun SDK uses to cap parallel
        // posts and to keep failed logs locally for a later retry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogException failure = null;
                for (int attempt = 0; attempt <= conf.maxErrorRetry; attempt++) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(conf.connectionTimeout);
                        connection.setReadTimeout(conf.socketTimeout);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("x-log-project", request.mProject);
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body);
                        }
                        int status = connection.getResponseCode();
                        if (SLSLog.enabled) {
                            android.util.Log.d("LOGClient", "post to " + url + ": " + status);
                        }
                        if (status / 100 == 2) {
                            callback.onSuccess(request, new PostLogResult());
                            return;
                        }
                        failure = new LogException(String.valueOf(status), connection.getResponseMessage());
                    } catch (IOException e) {
                        failure = new LogException("ClientException", e.toString());
                    }
                }
                callback.onFailure(request, failure);
            }
        }).start();
    }
}
