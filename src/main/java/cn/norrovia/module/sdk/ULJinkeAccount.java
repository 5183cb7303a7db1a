package cn.norrovia.module.sdk;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.core.ULModuleBase;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULGetDeviceId;

import com.eclipsesource.json.JsonObject;

import standin.JinkeSignIn;

/**
 * Signs the player in with Jinke. Until the sign-in answers, isLoginCallback is false and
 * ULJinkeAliyun holds the actions that need the open id; the answer dispatches
 * "isJinkeLoginCallback" so that they go out.
 */
public class ULJinkeAccount extends ULModuleBase {

    public static String mOpenId;
    public static boolean isLoginCallback = false;

    @Override
    public void onInitModule() {
        JinkeSignIn.login(ULGetDeviceId.getUserId(NorroViaManager.getGameActivity()), new JinkeSignIn.LoginCallback() {
            @Override
            public void onLogin(String openId) {
                mOpenId = openId;
                isLoginCallback = true;
                ULEventDispatcher.getInstance().dispatchEvent("isJinkeLoginCallback", openId);
            }
        });
    }

    @Override
    public void onDisposeModule() {
        // The session ends with the SDK; the next start signs in again.
        mOpenId = null;
        isLoginCallback = false;
    }

    @Override
    public String onJsonAPI(String jsonAPICallStr) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonInfoBase) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonRpcCallStr) {
        return null;
    }
}
