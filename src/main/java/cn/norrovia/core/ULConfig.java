/*
 * Parses the SDK config once and caches it, so later calls skip the asset read; initSDK must
 * already have set the game Activity, or the asset lookup fails.
 */
package cn.norrovia.core;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class ULConfig {

    private static final String TAG = "ULConfig";
    private static JsonObject configJsonObject;

    /**
     * The SDK config, assets/norrovia_config.json, parsed on the first call.
     */
    public static synchronized JsonObject getConfigJsonObject() {
        // A failed read leaves the field null, so the next call tries again and this one returns
        // null.
        if (configJsonObject == null) {
            try (Reader reader = new InputStreamReader(
                    NorroViaManager.getGameActivity().getAssets().open("norrovia_config.json"), "UTF-8")) {
                // A malformed file throws the library's unchecked ParseException, and a non-object
                // root throws from asObject; the IOException catch handles neither.
                configJsonObject = Json.parse(reader).asObject();
            } catch (IOException e) {
                ULLog.e(TAG, "配置读取异常:" + e.getMessage());
            }
        }
        return configJsonObject;
    }
}
