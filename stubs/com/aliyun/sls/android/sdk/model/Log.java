/*
 * Replacement for the Aliyun Log Service Android SDK (not served by any registry here): one
 * log: its content keys and values, in the order given.
 */
package com.aliyun.sls.android.sdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {

    final Map<String, String> content = new LinkedHashMap<>();

    public void PutContent(String key, String value) {
        content.put(key, value);
    }
}
