/*
 * Collects game analytics events, turns each into a flat JSON record and uploads it to an Alibaba
 * Cloud Log Service logstore. Calls arrive through the event dispatcher; megadataAccount turns the
 * raw JSON array into strings, and assembleJsonData with getLogData builds the record. saveLogToDB
 * hands the record to a write thread, which stores it in the SDK's local database and wakes a read
 * thread. The read thread drains the database and posts each record asynchronously, putting it
 * back if the post fails. topic and eventId are fields shared by assembleJsonData and getLogData,
 * some actions wait in cacheList until sign-in is reported, and onInitModule must run first
 * because it creates the threads and the client.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.norrovia.core.ULConfig;
import cn.norrovia.core.ULLog;
import cn.norrovia.core.ULModuleBase;
import cn.norrovia.core.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULGetDeviceId;
import cn.norrovia.utils.ULTool;

import com.aliyun.sls.android.sdk.ClientConfiguration;
import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.LogEntity;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.SLSDatabaseManager;
import com.aliyun.sls.android.sdk.SLSLog;
import com.aliyun.sls.android.sdk.core.auth.PlainTextAKSKCredentialProvider;
import com.aliyun.sls.android.sdk.core.callback.CompletedCallback;
import com.aliyun.sls.android.sdk.model.Log;
import com.aliyun.sls.android.sdk.model.LogGroup;
import com.aliyun.sls.android.sdk.request.PostLogRequest;
import com.aliyun.sls.android.sdk.result.PostLogResult;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Lifecycle hooks start and stop the two worker threads; the three query callbacks at the end are
 * left unanswered.
 */
public class ULJinkeAliyun extends ULModuleBase {

    private static final String TAG = "ULJinkeAliyun";
    /**
     * Handler on readHandlerThread's looper; only sendMsgToReadThread posts to it, and each
     * message drains the whole local database.
     */
    private Handler readHandler;
    /**
     * Handler on writeHandlerThread's looper; saveLogToDB posts each serialized record here, so
     * database inserts happen on that thread rather than the caller's.
     */
    private Handler writeHandler;
    private HandlerThread readHandlerThread;
    private HandlerThread writeHandlerThread;
    private LOGClient logClient;
    /**
     * Loaded from, or first written to, the jkUserRegisterTime preferences in onInitModule, then
     * copied into every record's log data as user_register_time.
     */
    private String userRegisterTime;
    /**
     * Set by each gameLevelStart and stays 0 until the first one, so a gameLevelComplete before
     * any start measures seconds since the epoch.
     */
    private long gameLevelStartTime = 0;//游戏开始时间
    /**
     * Reset to 1 by every assembleJsonData call and recomputed there; getLogData can then replace
     * it for a matched multi-field event, so it is read only after getLogData returns.
     */
    private int eventId = 0;
    /**
     * Action name of the record being built; assembleJsonData sets it from the first argument and
     * getLogData may override it before it is written as topic.
     */
    private String topic = "";
    /**
     * Argument arrays of gameOnlineTime, gameStart and gameAdvInfo calls that arrived before
     * ULJinkeAccount.isLoginCallback was set; the isJinkeLoginCallback listener rebuilds each of
     * them.
     */
    private ArrayList<String[]> cacheList = new ArrayList<>();


    /**
     * Declaration order defines event ids: assembleJsonData gives the constant at 1-based position
     * n the id 1000 + n, so inserting or reordering constants changes the ids sent for those after
     * it.
     */
    private enum actionType {
        gameLevelStart,
        gameLevelComplete,
        gameCoinAdd,
        gameCoinLost,
        buyAction,
        itemBuy,
        commonEvent,
        gameOnlineTime,
        gameStart,
        commonEventMultiField,
        undefinedone,
        undefinedtwo,
        undefinedthree,
        gameAdvInfo
    }


    /**
     * Reads the endpoint and key pair from configuration, builds the upload client and fixes the
     * user's register time. The endpoint default matches the one the write thread stores in each
     * entity.
     */
    @Override
    public void onInitModule() {
        addListener();
        createTaskThread();
        String endpoint = ULTool
                .getCopOrConfigString("s_sdk_account_jinke_aliyun_endpoint", "cn-hangzhou.sls.aliyuncs.com");
        String accessKeyID = ULTool.getCopOrConfigString("s_sdk_account_jinke_aliyun_accesskeyid", "");
        String accessKeySecret = ULTool.getCopOrConfigString("s_sdk_account_jinke_aliyun_accesskeysecret", "");
        String securityToken = ULTool.getCopOrConfigString("s_sdk_account_jinke_aliyun_securitytoken", "");
        // 初始化 SDK 客户端实例
        ClientConfiguration conf = new ClientConfiguration();
        // Connection and socket timeouts are 15000 ms each; at most 5 requests run at once, and a
        // failed request is retried up to 2 times.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        // Client-side caching is off; a failed post is requeued by postData through
        // SLSDatabaseManager instead.
        conf.setCachable(false);
        conf.setConnectType(ClientConfiguration.NetworkPolicy.WWAN_OR_WIFI);
        // 开启调试日志
        SLSLog.enableLog();

        // 使用预生成 AK、SK 的方式
        PlainTextAKSKCredentialProvider credentialProvider = new PlainTextAKSKCredentialProvider(accessKeyID, accessKeySecret);
        logClient = new LOGClient(NorroViaManager.getGameActivity().getApplicationContext(), endpoint, credentialProvider, conf);
        SharedPreferences jkUserRegisterTime = NorroViaManager.getGameActivity().getSharedPreferences("jkUserRegisterTime", Context.MODE_PRIVATE);
        Map<String, ?> all = jkUserRegisterTime.getAll();
        // Any stored entry means a time was saved earlier, so it is reused; otherwise the current
        // local time in yyyy-MM-dd HH:mm:ss form is saved, and later launches report that same
        // value.
        if (!all.isEmpty()) {
            userRegisterTime = jkUserRegisterTime.getString("userRegisterTime", "");
            ULLog.i(TAG, "用户首次注册获取时间：" + userRegisterTime);
        } else {
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateHourFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            userRegisterTime = simpleDateHourFormat.format(date);
            ULLog.i(TAG, "用户首次注册生成时间：" + userRegisterTime);
            saveUserRegisterTimeBySP(NorroViaManager.getGameActivity(), userRegisterTime);
        }
    }


    /**
     * Registers three listeners: raw analytics calls, already split argument arrays that bypass
     * megadataAccount's parsing, and the sign-in notice that replays cached calls.
     */
    private void addListener() {
        /**
         * 大数据统计事件监听
         */
        ULEventDispatcher.getInstance().addEventListener("/c/megadataServer", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                // Catches whatever megadataAccount throws, such as a payload that is not an array
                // or a short argument list, and only prints it.
                try {
                    megadataAccount((JsonValue) e.data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        ULEventDispatcher.getInstance().addEventListener("eventJinkeAliyunTask", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                // Takes a String[] whose first element is the action name; unlike megadataAccount
                // it appends no play time, sends no reply and is not wrapped in a try block.
                JsonObject jsonData = assembleJsonData((String[]) e.data);
                saveLogToDB(jsonData);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("isJinkeLoginCallback", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                // Each cached array is rebuilt now that sign-in has been reported; the list is not
                // emptied here.
                if (cacheList.size() > 0) {
                    for (String[] cache : cacheList) {
                        JsonObject data = assembleJsonData(cache);
                        saveLogToDB(data);
                    }
                }
            }
        });
    }


    /**
     * Starts two looper threads: the write thread serializes inserts into the SDK database and
     * then signals the read thread, which drains and uploads. Both handlers act only on what = 0.
     */
    private void createTaskThread() {
        readHandlerThread = new HandlerThread("aliyun-read-handler-thread");
        readHandlerThread.start();
        readHandler = new Handler(readHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        try {
                            // Query, delete, then post: each record leaves the database before its
                            // upload starts, so a later drain does not pick up a record still in
                            // flight, and postData puts it back if the post fails.
                            List<LogEntity> logEntities = SLSDatabaseManager.getInstance().queryRecordFromDB();
                            if (logEntities != null && logEntities.size() > 0) {
                                for (LogEntity logEntity : logEntities) {
                                    SLSDatabaseManager.getInstance().deleteRecordFromDB(logEntity);
                                    postData(logEntity);
                                }
                            }
                        } catch (Exception e) {
                            // A failure partway through the loop leaves the records not yet
                            // reached in the database for the next drain.
                            ULLog.e(TAG, "数据读取异常:" + e.getMessage());
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        writeHandlerThread = new HandlerThread("aliyun-write-handler-thread");
        writeHandlerThread.start();
        writeHandler = new Handler(writeHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // upDataStr holds the record text serialized by saveLogToDB.
                Bundle bundle = msg.getData();
                String upDataJsonStr = bundle.getString("upDataStr");
                switch (msg.what) {
                    case 0:
                        try {
                            // Endpoint, project and logstore are read again for each message, so
                            // every entity carries the values current when it was queued; postData
                            // reads project and logstore once more at upload time.
                            String endpoint = ULTool.getCopOrConfigString("s_sdk_account_jinke_aliyun_endpoint", "cn-hangzhou.sls.aliyuncs.com");
                            String projectName = ULTool.getCopOrConfigString("s_sdk_account_jinke_aliyun_projectname", "project_name");
                            String logstoreName = ULTool.getCopOrConfigString("s_sdk_account_jinke_aliyun_logstorename", "logstore_name");
                            LogEntity entity = new LogEntity();
                            entity.setEndPoint(endpoint);
                            entity.setJsonString(upDataJsonStr);
                            entity.setStore(logstoreName);
                            entity.setProject(projectName);
                            // Timestamp is the insert time in epoch milliseconds, not the event
                            // time, which the record already carries as event_time.
                            entity.setTimestamp(new Date().getTime());
                            SLSDatabaseManager.getInstance().insertRecordIntoDB(entity);
                            // Every successful insert triggers a full drain, so records requeued
                            // after a failed upload go out when the next new event is stored.
                            sendMsgToReadThread();
                        } catch (Exception e) {
                            ULLog.e(TAG, "数据插入异常:" + e.getMessage());
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * actionType                    动作类型
     * gameLevelStart                游戏关卡开始
     * param1                        关卡
     * param2                        进入状态
     * <p>
     * gameLevelComplete            游戏关卡结束
     * param1                        关卡
     * param2                        通关结果
     * param3                        通关状态
     * param4                        游戏星星通关状态
     * param5                        游戏等级
     * <p>
     * gameCoinAdd                游戏货币添加
     * param1                        货币类型
     * param2                        数量
     * param3                        类型
     * <p>
     * gameCoinLost                游戏货币减少
     * param1                        货币类型
     * param2                        数量
     * param3                        类型
     * <p>
     * buyAction                      购买动作
     * param1                          进入方式
     * param2                          商品id
     * param3                          购买结果
     * <p>
     * itemBuy                       商品购买
     * param1                         商品id
     * param2                         购买结果
     * param3                         购买方式
     * <p>
     * commonEvent                   自定义自学习事件
     * param1                         自定义事件内容(json字符串需要处理)
     * <p>
     * commonEventMultiField         自定义多字段自学习事件
     * param1                         用于区分多字段自学习事件类型的字段值
     * param2                         多字段值，在此之后没有参数则该字段为多字段最后一个字段值
     * <p>
     * gameOnlineTime                在线时长
     * param1                         游戏开始时间
     * param2                         游戏结束时间
     * <p>
     * gameStart                    游戏开始时间
     * param1                        游戏开始时间
     * <p>
     * gameAdvInfo                  广告信息
     * param1                        广告平台(自定义字段)
     * param2                        广告类型（0为banner，1为插屏，2为激励视频）
     * param3                        状态(0为请求信息，1为成功，2为失败)
     * param4                        错误信息索引(status为2时,广告请求返回错误的对应索引,或者404网络错误，或者500其他错误，详细描述在param5中)
     * param5                        错误信息描述(status为2时,详细错误描述)
     * param6                        广告id
     * param7                        标志(游戏内部自定义字段)
     */

    private void megadataAccount(JsonValue eventData) {
        // Converts the raw argument array into strings and queues the record, then replies on the
        // same RPC path: code 0 for an empty array, code 1 after queuing.
        JsonArray jsonArray = eventData.asArray();
        if (jsonArray == null || jsonArray.size() == 0) {
            JsonObject jsonParms = new JsonObject();
            jsonParms.add("code", 0);
            jsonParms.add("message", "failed");
            NorroViaManager.JsonRpcCall("/c/megadataServer", jsonParms);
        } else {
            // Drops the first and last character of the element text, which strips the quotes of a
            // JSON string: the quoted text "gameStart" becomes gameStart.
            String actionTypeStr = jsonArray.get(0).toString().substring(1, jsonArray.get(0).toString().length() - 1);//动作类型
            //游戏开始时间记录
            if (actionTypeStr.equals(actionType.gameLevelStart.name())) {
                gameLevelStartTime = System.currentTimeMillis();
            }
            //游戏结束时间记录，上报游戏结束字段多加一个游戏时长字段
            if (actionTypeStr.equals(actionType.gameLevelComplete.name())) {
                // Play time in whole seconds since the last gameLevelStart; a start at 10000 ms
                // and completion at 73500 ms give 63500 / 1000 = 63.
                long gamePlayTime = (System.currentTimeMillis() - gameLevelStartTime) / 1000;
                // One extra slot holds the play time, so getLogData reads pass_time from the last
                // index whatever the argument count.
                String[] jsonStr = new String[jsonArray.size() + 1];
                for (int i = 0; i < jsonArray.size(); i++) {
                    try {
                        // A value whose text is a single character, such as the number 5, makes
                        // substring throw, and its raw text is kept instead.
                        jsonStr[i] = jsonArray.get(i).toString().substring(1, jsonArray.get(i).toString().length() - 1);
                    } catch (Exception e) {
                        jsonStr[i] = jsonArray.get(i).toString();
                    }
                }
                jsonStr[jsonStr.length - 1] = String.valueOf(gamePlayTime);
                JsonObject upDataJson = assembleJsonData(jsonStr);
                saveLogToDB(upDataJson);
            } else {
                // Every other action keeps the array length; gameLevelStart only records its start
                // time above and is then built here like the rest.
                String[] jsonStr = new String[jsonArray.size()];
                for (int i = 0; i < jsonArray.size(); i++) {
                    try {
                        jsonStr[i] = jsonArray.get(i).toString().substring(1, jsonArray.get(i).toString().length() - 1);
                    } catch (Exception e) {
                        jsonStr[i] = jsonArray.get(i).toString();
                    }
                }
                JsonObject upDataJson = assembleJsonData(jsonStr);
                saveLogToDB(upDataJson);
            }
            // Sent once the record is queued or held for sign-in. A call that its action cannot
            // build, such as one with too few parameters, throws before this and gets no reply.
            JsonObject jsonParms = new JsonObject();
            jsonParms.add("code", 1);
            jsonParms.add("message", "success");
            NorroViaManager.JsonRpcCall("/c/megadataServer", jsonParms);
        }
    }

    /**
     * Wakes the read thread; messages queue on its looper, so several inserts in a row cause that
     * many drains, one after another.
     */
    private void sendMsgToReadThread() {
        Message msg = Message.obtain();
        msg.what = 0;
        readHandler.sendMessage(msg);
    }


    /**
     * A null record, which assembleJsonData returns for calls cached until sign-in, is dropped
     * here without queuing.
     */
    private void saveLogToDB(JsonObject upDataJson) {
        if (upDataJson != null) {
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("upDataStr", upDataJson.toString());
            msg.setData(bundle);
            msg.what = 0;
            writeHandler.sendMessage(msg);
        }
    }


    private void postData(final LogEntity logEntity) {
        // Rebuilds the stored record: topic and source go to the LogGroup header, and every
        // member, those two included, becomes a string field of one Log.
        JsonObject upDataJson = JsonObject.readFrom(logEntity.getJsonString());
        String topic = ULTool.GetJsonVal(upDataJson, "topic", "");
        String source = ULTool.GetJsonVal(upDataJson, "source", "");
        LogGroup logGroup = new LogGroup(topic, source);
        Log log = new Log();
        Iterator<JsonObject.Member> iterator = upDataJson.iterator();
        while (iterator.hasNext()) {
            JsonObject.Member member = iterator.next();
            String key = member.getName();
            String value;
            try {
                // String values are taken as they are; numbers such as app_id make asString throw
                // and are sent as their JSON text, so app_id 1 is sent as the text 1.
                value = member.getValue().asString();
            } catch (Exception e) {
                value = member.getValue().toString();
            }
            if ("log_data".equals(key)) {//log_data需要特殊处理
                // log_data was stored as serialized JSON inside a string, so nested string values
                // such as a commonEvent payload keep escaping backslashes; every backslash is
                // removed here.
                value = value.replace("\\", "");
            }
            log.PutContent(key, value);
        }
        logGroup.PutLog(log);
        try {
            String projectName = ULTool.getCopOrConfigString("s_sdk_account_jinke_aliyun_projectname", "project_name");
            String logstoreName = ULTool.getCopOrConfigString("s_sdk_account_jinke_aliyun_logstorename", "logstore_name");
            PostLogRequest request = new PostLogRequest(projectName, logstoreName, logGroup);
            // The post runs asynchronously; on failure the same entity goes back into the database
            // and waits there until a later insert triggers the next drain.
            logClient.asyncPostLog(request, new CompletedCallback<PostLogRequest, PostLogResult>() {
                @Override
                public void onSuccess(PostLogRequest request, PostLogResult result) {
                    ULLog.i(TAG, "数据上报成功");
                }

                @Override
                public void onFailure(PostLogRequest request, LogException exception) {
                    ULLog.e(TAG, "数据上报失败:" + "errorCode = " + exception.getErrorCode() + "; errorMsg = " + exception.getErrorMessage());
                    SLSDatabaseManager.getInstance().insertRecordIntoDB(logEntity);
                }
            });
        } catch (LogException e) {
            ULLog.e(TAG, "数据上报异常:" + "errorCode = " + e.getErrorCode() + " errorMsg = " + e.getErrorMessage());
            SLSDatabaseManager.getInstance().insertRecordIntoDB(logEntity);
        }

    }


    /**
     * Builds the upload record: topic and event id come from the first argument, log_data from
     * getLogData, and four numeric ids from TrackSdkConfig.properties. Returns null when
     * getLogData defers the call.
     */
    private JsonObject assembleJsonData(String[] jsonStr) {
        // An unknown or missing action name keeps event id 1.
        eventId = 1;
        int cursor = 0;
        if (jsonStr != null && jsonStr.length > 0) {
            String topic = jsonStr[0];
            this.topic = topic;//Topic
            for (actionType type : actionType.values()) {//EventID
                cursor++;
                if (type.name().equals(topic)) {
                    // cursor is the 1-based position in actionType, so gameLevelStart gives 1001
                    // and gameAdvInfo, the fourteenth constant, gives 1014.
                    eventId = 1000 + cursor;//ID 做一个偏移量,topic值在第几个就偏移到哪个值
                    break;
                }
            }
        }
        // Must run after the id loop above, because a matched commonEventMultiField entry
        // overwrites topic and eventId inside this call.
        JsonObject logData = getLogData(jsonStr);
        JsonObject upDatajsonObject = null;
        if (logData != null) {
            Properties properties;
            //从assets加载properties配置文件生成对应的输入流
            try (InputStream in = NorroViaManager.getGameActivity().getResources().getAssets().open("TrackSdkConfig.properties")) {
                //使用properties对象加载输入流
                properties = new Properties();
                properties.load(in);
            } catch (IOException e) {
                properties = null;
                ULLog.e(TAG, "properties文件读取异常:" + e.getMessage());
            }

            String app_id, distributor_id, platform_id, channel_id;

            // Defaults apply per key: 1 for app, distributor and channel, 2 for platform.
            if (properties == null) {
                app_id = "1";
                distributor_id = "1";
                platform_id = "2";
                channel_id = "1";
            } else {
                app_id = properties.getProperty("app_id");
                if (app_id == null) {
                    app_id = "1";
                }
                distributor_id = properties.getProperty("distributor_id");
                if (distributor_id == null) {
                    distributor_id = "1";
                }
                platform_id = properties.getProperty("platform_id");
                if (platform_id == null) {
                    platform_id = "2";
                }
                channel_id = properties.getProperty("channel_id");
                if (channel_id == null) {
                    channel_id = "1";
                }
            }

            String source = "ajlahz-" + platform_id;
            upDatajsonObject = new JsonObject();
            upDatajsonObject.add("topic", this.topic);
            upDatajsonObject.add("source", source);
            // Each id must be an integer string; any other value makes Integer.valueOf throw, and
            // no record is built.
            upDatajsonObject.add("app_id", Integer.valueOf(app_id));
            upDatajsonObject.add("distributor_id", Integer.valueOf(distributor_id));
            upDatajsonObject.add("platform_id", Integer.valueOf(platform_id));
            upDatajsonObject.add("channel_id", Integer.valueOf(channel_id));
            upDatajsonObject.add("event_id", this.eventId);
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Both date fields come from the same Date, so event_date is the day part of
            // event_time.
            String time = simpleDateFormat.format(date);
            upDatajsonObject.add("event_date", time);//event_date  时间
            SimpleDateFormat simpleDateHourFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String allTime = simpleDateHourFormat.format(date);
            upDatajsonObject.add("event_time", allTime);//event_时分秒
            // open_id is read from ULJinkeAccount when the record is built, not when it is
            // uploaded.
            upDatajsonObject.add("open_id", ULJinkeAccount.mOpenId);
            upDatajsonObject.add("server_id", 1);
            // role_id joins the device user id and the platform id, so user id abc with platform 2
            // gives abc_2.
            upDatajsonObject.add("role_id", ULGetDeviceId.getUserId(NorroViaManager.getGameActivity()) + "_" + platform_id);//defualt  uid
            upDatajsonObject.add("role_name", "");
            upDatajsonObject.add("role_level", 99);//固定不变
            // log_data is embedded as a JSON string rather than a nested object; postData strips
            // its backslashes before upload.
            upDatajsonObject.add("log_data", logData.toString());//逻辑数据
            upDatajsonObject.add("is_test", 0);

        }
        return upDatajsonObject;
    }

    /**
     * Maps positional arguments to named fields for each action, with index 0 as the action.
     * Indexes are fixed, so gameCoinAdd, which reads indexes 1 to 3, needs at least four elements.
     */
    private JsonObject getLogData(String[] jsonStr) {
        JsonObject logData = new JsonObject();
        if (jsonStr != null && jsonStr.length > 0) {
            String topic = jsonStr[0];
            // An unknown action still yields a log_data holding only account_type and
            // user_register_time.
            logData.add("account_type", topic);//动作类型-和topic一样
            if ("gameLevelStart".equals(topic)) {
                logData.add("stage_id", jsonStr[1]);
                logData.add("reason", jsonStr[2]);
            }
            if ("gameLevelComplete".equals(topic)) {
                logData.add("stage_id", jsonStr[1]);
                logData.add("result", jsonStr[2]);
                logData.add("reason", jsonStr[3]);
                logData.add("star_amount", jsonStr[4]);
                logData.add("gradle", jsonStr[5]);
                // pass_time is the play time megadataAccount appended; an array from the
                // eventJinkeAliyunTask listener has no such slot, so its last caller value is
                // used.
                logData.add("pass_time", jsonStr[jsonStr.length - 1]);
            }
            if ("gameCoinAdd".equals(topic)) {
                logData.add("coin_type", jsonStr[1]);
                logData.add("add_amount", jsonStr[2]);
                logData.add("reason", jsonStr[3]);
            }
            if ("gameCoinLost".equals(topic)) {
                logData.add("coin_type", jsonStr[1]);
                logData.add("lost_amount", jsonStr[2]);
                logData.add("reason", jsonStr[3]);
            }
            if ("buyAction".equals(topic)) {
                logData.add("pop_reason", jsonStr[1]);
                logData.add("goods_name", jsonStr[2]);
                logData.add("result", jsonStr[3]);
            }
            if ("itemBuy".equals(topic)) {
                logData.add("goods_name", jsonStr[1]);
                logData.add("amount", jsonStr[2]);
                logData.add("reason", jsonStr[3]);
            }
            if ("commonEvent".equals(topic)) {
                logData.add("content_data", jsonStr[1]);
            }

            if ("commonEventMultiField".equals(topic)) {
                // Configuration names the argument index that selects the event: with
                // event_type_index 1 and arguments [commonEventMultiField, shop, 3, gold], the
                // entry whose eventName is shop is chosen and its eventId replaces the id set by
                // assembleJsonData.
                JsonObject config_json_data = ULConfig.getConfigJsonObject();
                JsonObject common_event_data_table = ULTool.GetJsonValObject(config_json_data, "common_event_data_table", null);
                if (common_event_data_table != null) {
                    String eventTypeIndex = ULTool.GetJsonVal(common_event_data_table, "event_type_index", "");
                    if (!"".equals(eventTypeIndex)) {
                        int event_type_index = Integer.valueOf(eventTypeIndex);
                        String typeName = jsonStr[event_type_index];
                        JsonValue tables = common_event_data_table.get("tables");
                        if (tables != null) {
                            JsonArray tableJsonArray = tables.asArray();
                            JsonObject matchedEntry = null;
                            if (tableJsonArray != null && tableJsonArray.size() > 0) {
                                for (JsonValue value : tableJsonArray) {
                                    JsonObject vObject = value.asObject();
                                    String eventName = ULTool.GetJsonVal(vObject, "eventName", "commonEventMultiField");
                                    if (eventName.equals(typeName)) {
                                        this.topic = eventName;
                                        matchedEntry = vObject;
                                        String eventIdStr = ULTool.GetJsonVal(vObject, "eventId", "1000");
                                        eventId = Integer.valueOf(eventIdStr);
                                        break;
                                    }
                                }
                                JsonObject table = ULTool.GetJsonValObject(matchedEntry, "table", null);
                                if (table != null) {
                                    // table maps param1, param2 and so on to field names, and an
                                    // index with no mapping is skipped; with {param2: count} and
                                    // the arguments above, index 2 yields count: 3.
                                    for (int i = 1; i < jsonStr.length; i++) {
                                        String param = ULTool.GetJsonVal(table, "param" + i, "undefined");
                                        if (!"undefined".equals(param)) {
                                            logData.add(param, jsonStr[i]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if ("gameOnlineTime".equals(topic)) {
                // Before sign-in the raw array goes to cacheList and null is returned, so nothing
                // is queued for this call now.
                if (!ULJinkeAccount.isLoginCallback) {
                    cacheList.add(jsonStr);
                    return null;
                }
                logData.add("game_start_time", jsonStr[1]);
                logData.add("game_split_time", jsonStr[2]);
            }

            if ("gameStart".equals(topic)) {
                if (!ULJinkeAccount.isLoginCallback) {
                    cacheList.add(jsonStr);
                    return null;
                }
                logData.add("game_start_time", jsonStr[1]);
            }

            if ("gameAdvInfo".equals(topic)) {
                if (!ULJinkeAccount.isLoginCallback) {
                    cacheList.add(jsonStr);
                    return null;
                }
                logData.add("game_adv_platform", jsonStr[1]);
                logData.add("game_adv_type", jsonStr[2]);
                logData.add("game_adv_request_or_status", jsonStr[3]);
                logData.add("game_adv_failed_reason", jsonStr[4]);
                logData.add("game_adv_id", jsonStr[6]);
                logData.add("game_adv_tag", jsonStr[7]);
            }
            // Added for every action, so user_register_time is present even when only account_type
            // was set.
            logData.add("user_register_time", this.userRegisterTime);
        }
        return logData;
    }


    @Override
    public void onDisposeModule() {
        // The read thread stops at once; what it has not drained stays in the database. The write
        // thread quits safely, so records already queued are still stored and go out after the
        // next start.
        if (readHandlerThread != null) {
            readHandlerThread.getLooper().quit();
            readHandlerThread.quit();
            readHandlerThread = null;
        }

        if (readHandler != null) {
            readHandler = null;
        }

        if (writeHandler != null) {
            writeHandler = null;
        }

        if (writeHandlerThread != null) {
            writeHandlerThread.getLooper().quitSafely();
            writeHandlerThread.quitSafely();
            writeHandlerThread = null;
        }
    }


    /**
     * This module answers no direct API, RPC or channel-info query; each of these returns null.
     */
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

    //保存用户初次注册时间
    private void saveUserRegisterTimeBySP(Activity activity, String registerTime) {
        // Writes the same file and key that onInitModule reads; apply() updates the in-memory
        // value at once and writes to disk asynchronously.
        SharedPreferences preferences = activity.getSharedPreferences("jkUserRegisterTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userRegisterTime", registerTime);
        editor.apply();
    }
}
