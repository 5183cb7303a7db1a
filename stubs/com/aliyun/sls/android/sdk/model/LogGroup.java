/*
 * Replacement for the Aliyun Log Service Android SDK (not served by any registry here): a
 * group of logs with one topic and source, and its JSON form for the post.
 */
package com.aliyun.sls.android.sdk.model;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogGroup {

    private final String topic;
    private final String source;
    private final List<Log> logs = new ArrayList<>();

    public LogGroup(String topic, String source) {
        this.topic = topic;
        this.source = source;
    }

    public void PutLog(Log log) {
        logs.add(log);
    }

    public String toJsonString() {
        JsonArray logArray = new JsonArray();
        for (Log log : logs) {
            JsonObject logObject = new JsonObject();
            for (Map.Entry<String, String> entry : log.content.entrySet()) {
                logObject.add(entry.getKey(), entry.getValue());
            }
            logArray.add(logObject);
        }
        return new JsonObject().add("__topic__", topic).add("__source__", source).add("__logs__", logArray).toString();
    }
}
