package cn.norrovia.core;

import android.app.Activity;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULJinkeAccount;
import cn.norrovia.module.sdk.ULJinkeAliyun;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry. The game calls initSDK from its Activity and disposeSDK when it ends, and sends
 * its calls as events through ULEventDispatcher.
 */
public class NorroViaManager {

    private static final String TAG = "NorroViaManager";
    private static Activity gameActivity;
    private static final List<ULModuleBase> modules = new ArrayList<>();

    public static void initSDK(Activity activity) {
        gameActivity = activity;
        modules.add(new ULJinkeAccount());
        modules.add(new ULJinkeAliyun());
        for (ULModuleBase module : modules) {
            module.onInitModule();
        }
    }

    public static void disposeSDK() {
        for (ULModuleBase module : modules) {
            module.onDisposeModule();
        }
        modules.clear();
        ULEventDispatcher.getInstance().removeAllEventListeners();
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * The SDK's reply to the game. No game engine is here to receive it, so it goes to the log.
     */
    public static void JsonRpcCall(String cmd, JsonObject data) {
        ULLog.i(TAG, "JsonRpcCall " + cmd + " " + data);
    }
}
