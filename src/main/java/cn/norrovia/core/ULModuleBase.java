package cn.norrovia.core;

import com.eclipsesource.json.JsonObject;

/**
 * A module of the SDK. NorroViaManager creates each module, runs onInitModule when the SDK starts
 * and onDisposeModule when it ends.
 */
public abstract class ULModuleBase {

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String onJsonAPI(String jsonAPICallStr);

    public abstract JsonObject onResultChannelInfo(JsonObject jsonInfoBase);

    public abstract String onJsonRpcCall(String jsonRpcCallStr);
}
