package cn.norrovia.utils;

import cn.norrovia.core.ULConfig;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULTool {

    /**
     * The SDK config's value for key, or defaultValue.
     */
    public static String getCopOrConfigString(String key, String defaultValue) {
        return GetJsonVal(ULConfig.getConfigJsonObject(), key, defaultValue);
    }

    /**
     * A string member unwrapped, any other member as its JSON text, else defaultValue.
     */
    public static String GetJsonVal(JsonObject jsonObject, String key, String defaultValue) {
        JsonValue value = jsonObject == null ? null : jsonObject.get(key);
        if (value == null) {
            return defaultValue;
        }
        return value.isString() ? value.asString() : value.toString();
    }

    /**
     * The member as an object, else defaultValue.
     */
    public static JsonObject GetJsonValObject(JsonObject jsonObject, String key, JsonObject defaultValue) {
        JsonValue value = jsonObject == null ? null : jsonObject.get(key);
        return value != null && value.isObject() ? value.asObject() : defaultValue;
    }
}
