package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULGetDeviceId;

import com.aliyun.sls.android.sdk.SLSDatabaseManager;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.LogServiceStandIn;

/**
 * The runner supplies the Activity, SharedPreferences, SQLite and main Looper that the SDK uses.
 */
@RunWith(RobolectricTestRunner.class)
public class ULJinkeAliyunTest {

    /**
     * Kept so tests can read its preferences and restart the SDK with the same Activity.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        LogServiceStandIn.start(LogServiceStandIn.PORT);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NorroViaManager.initSDK(activity);
    }

    @After
    public void tearDown() {
        // disposeSDK clears the static module list and every dispatcher listener; without it, the
        // next initSDK would add two more modules to those already there.
        NorroViaManager.disposeSDK();
        LogServiceStandIn.stop();
    }

    /**
     * Every element is added as a JSON string, so numbers such as "3" reach the SDK as strings.
     */
    private static void send(String... call) {
        JsonArray array = new JsonArray();
        for (String element : call) {
            array.add(element);
        }
        ULEventDispatcher.getInstance().dispatchEvent("/c/megadataServer", array);
    }

    private static void signIn() {
        // Runs what the main looper holds for the next second; the tests expect the Jinke sign-in
        // to answer then, so the open id is unknown before this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for count logs at the stand-in, and a little longer for any that should not come. */
    private static List<Map<String, String>> awaitLogs(int count) throws InterruptedException {
        // Polls for up to 200 × 50 ms, which is 10 s, until count logs have arrived.
        for (int i = 0; i < 200 && LogServiceStandIn.received().size() < count; i++) {
            Thread.sleep(50);
        }
        // The extra 300 ms lets any unexpected log arrive, so the exact-size check below can catch
        // it.
        Thread.sleep(300);
        List<Map<String, String>> logs = LogServiceStandIn.received();
        assertEquals(logs.toString(), count, logs.size());
        return logs;
    }

    /**
     * Returns the first log whose "topic" matches; if none does, it throws an AssertionError that
     * shows every log, so the test fails with context.
     */
    private static Map<String, String> byTopic(List<Map<String, String>> logs, String topic) {
        for (Map<String, String> log : logs) {
            if (topic.equals(log.get("topic"))) {
                return log;
            }
        }
        throw new AssertionError("no log with topic " + topic + " in " + logs);
    }

    private static JsonObject logData(Map<String, String> log) {
        // log_data carries the event's own fields as JSON text.
        return Json.parse(log.get("log_data")).asObject();
    }

    /**
     * JsonRpcCall writes the SDK's replies under tag "NorroViaManager" as "JsonRpcCall <cmd>
     * <data>", which is how the tests read them.
     */
    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void firstStartStoresRegisterTimeAndLaterStartsKeepIt() throws Exception {
        // The first start is expected to store the register time as "yyyy-MM-dd HH:mm:ss".
        String stored = activity.getSharedPreferences("jkUserRegisterTime", Context.MODE_PRIVATE)
                .getString("userRegisterTime", "");
        assertTrue(stored, stored.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // A restart that rewrote the time more than a second later would store a different value,
        // so the equality below means the stored value was kept.
        Thread.sleep(1100);
        NorroViaManager.disposeSDK();
        NorroViaManager.initSDK(activity);
        // commonEvent goes out without sign-in, so one log is enough to read the register time
        // back.
        send("commonEvent", "{}");
        assertEquals(stored, logData(awaitLogs(1).get(0)).getString("user_register_time", null));
    }

    @Test
    public void levelCallsArriveWithEveryFieldAndPassTime() throws Exception {
        // Signed in first, so the logs carry the open id, which is expected to be "jk_" followed
        // by the device id.
        signIn();
        send("gameLevelStart", "stage7", "enter");
        // The 1.1 s gap between start and completion of stage7 is expected to give pass_time "1",
        // in whole seconds.
        Thread.sleep(1100);
        send("gameLevelComplete", "stage7", "win", "normal", "3", "12");
        // An unknown action still uploads, with event_id "1", as checked at the end.
        send("noSuchAction", "x");
        List<Map<String, String>> logs = awaitLogs(3);
        // Code 1 with "success" is the reply to an accepted call.
        assertTrue(messages("NorroViaManager").contains("JsonRpcCall /c/megadataServer {\"code\":1,\"message\":\"success\"}"));

        String userId = ULGetDeviceId.getUserId(activity);
        Map<String, String> start = byTopic(logs, "gameLevelStart");
        // The topic appears both as "topic" and "__topic__", and the source both as "__source__"
        // and "source".
        assertEquals("norrovia-game", start.get("__project__"));
        assertEquals("game-events", start.get("__logstore__"));
        assertEquals("gameLevelStart", start.get("__topic__"));
        assertEquals("ajlahz-3", start.get("__source__"));
        assertEquals("ajlahz-3", start.get("source"));
        assertEquals("1024", start.get("app_id"));
        assertEquals("7", start.get("distributor_id"));
        assertEquals("3", start.get("platform_id"));
        assertEquals("12", start.get("channel_id"));
        assertEquals("1001", start.get("event_id"));
        assertTrue(start.get("event_date").matches("\\d{4}-\\d\\d-\\d\\d"));
        // event_time must begin with event_date and a space.
        assertTrue(start.get("event_time").startsWith(start.get("event_date") + " "));
        assertEquals("jk_" + userId, start.get("open_id"));
        assertEquals("1", start.get("server_id"));
        // role_id is expected to be the device id with "_3" appended.
        assertEquals(userId + "_3", start.get("role_id"));
        assertEquals("", start.get("role_name"));
        assertEquals("99", start.get("role_level"));
        assertEquals("0", start.get("is_test"));
        JsonObject startData = logData(start);
        // account_type carries the action name.
        assertEquals("gameLevelStart", startData.getString("account_type", null));
        assertEquals("stage7", startData.getString("stage_id", null));
        assertEquals("enter", startData.getString("reason", null));
        assertTrue(startData.get("user_register_time").isString());

        Map<String, String> complete = byTopic(logs, "gameLevelComplete");
        assertEquals("1002", complete.get("event_id"));
        JsonObject completeData = logData(complete);
        assertEquals("stage7", completeData.getString("stage_id", null));
        assertEquals("win", completeData.getString("result", null));
        assertEquals("normal", completeData.getString("reason", null));
        assertEquals("3", completeData.getString("star_amount", null));
        assertEquals("12", completeData.getString("gradle", null));
        assertEquals("1", completeData.getString("pass_time", null));

        assertEquals("1", byTopic(logs, "noSuchAction").get("event_id"));
    }

    @Test
    public void emptyCallFailsAndStoresNothing() throws Exception {
        ULEventDispatcher.getInstance().dispatchEvent("/c/megadataServer", new JsonArray());
        // Code 0 with "failed" is the reply to an empty array; get(0) expects it to be the first
        // reply logged in this test.
        assertEquals("JsonRpcCall /c/megadataServer {\"code\":0,\"message\":\"failed\"}", messages("NorroViaManager").get(0));
        send("commonEvent", "after");
        // Exactly one log arrives, so the empty call left nothing that is sent later.
        assertEquals("commonEvent", awaitLogs(1).get(0).get("topic"));
    }

    @Test
    public void commonEventMultiFieldMapsThroughConfigTable() throws Exception {
        send("commonEventMultiField", "shopVisit", "a", "b", "c");
        send("commonEventMultiField", "notInTable", "a", "b", "c");
        // The first call's name is in the config table, the second's is not.
        List<Map<String, String>> logs = awaitLogs(2);

        Map<String, String> mapped = byTopic(logs, "shopVisit");
        // A mapped name becomes the topic and takes its own event_id; its values fill the table's
        // field names in order.
        assertEquals("2001", mapped.get("event_id"));
        JsonObject mappedData = logData(mapped);
        assertEquals("a", mappedData.getString("shop_id", null));
        assertEquals("b", mappedData.getString("visit_from", null));
        // Four fields means shop_id, visit_from and the two base fields that the unmapped log
        // shows; the third value "c" gets no field.
        assertEquals(mappedData.names().toString(), 4, mappedData.size());

        Map<String, String> unmapped = byTopic(logs, "commonEventMultiField");
        assertEquals("1010", unmapped.get("event_id"));
        // An unmapped name keeps the action as topic, uses event_id 1010 and drops every extra
        // value.
        assertEquals("[account_type, user_register_time]", logData(unmapped).names().toString());
    }

    @Test
    public void callsThatNeedSignInWaitForIt() throws Exception {
        send("gameStart", "1700000000");
        send("gameAdvInfo", "adnet", "2", "1", "", "", "ad42", "tag");
        send("commonEvent", "now");
        // Before sign-in, only commonEvent goes out; gameStart and gameAdvInfo are held, and
        // awaitLogs fails if either arrives early.
        assertNull(awaitLogs(1).get(0).get("game_start_time"));

        signIn();
        // Signing in releases the two held calls, making three logs in all.
        List<Map<String, String>> logs = awaitLogs(3);
        String openId = "jk_" + ULGetDeviceId.getUserId(activity);
        assertEquals(openId, byTopic(logs, "gameStart").get("open_id"));
        Map<String, String> adv = byTopic(logs, "gameAdvInfo");
        assertEquals(openId, adv.get("open_id"));
        assertEquals("1014", adv.get("event_id"));
        assertEquals("ad42", logData(adv).getString("game_adv_id", null));

        send("gameOnlineTime", "1700000000", "1700000600");
        // Once signed in, calls go out at once; the count is 4 because received() keeps earlier
        // logs.
        assertEquals(openId, byTopic(awaitLogs(4), "gameOnlineTime").get("open_id"));
    }

    @Test
    public void taskEventFromAnotherModuleUploads() throws Exception {
        // Another module can dispatch an action directly: a String array whose first element names
        // the action.
        ULEventDispatcher.getInstance().dispatchEvent("eventJinkeAliyunTask", new String[]{"itemBuy", "sword", "1", "shop"});
        Map<String, String> log = awaitLogs(1).get(0);
        assertEquals("1006", log.get("event_id"));
        assertEquals("sword", logData(log).getString("goods_name", null));
    }

    @Test
    public void failedUploadGoesOutWithTheNextRecordAfterRestart() throws Exception {
        LogServiceStandIn.stop();
        send("gameCoinLost", "gold", "5", "fail");
        // The entry leaves the database for the post and comes back after the failure is logged.
        for (int i = 0; i < 200 && !messages("ULJinkeAliyun").toString().contains("数据上报失败"); i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 200 && SLSDatabaseManager.getInstance().queryRecordFromDB().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The failed entry is kept as exactly one stored record.
        assertEquals(1, SLSDatabaseManager.getInstance().queryRecordFromDB().size());

        NorroViaManager.disposeSDK();
        NorroViaManager.initSDK(activity);
        LogServiceStandIn.start(LogServiceStandIn.PORT);
        send("gameCoinAdd", "gold", "5", "retry");
        List<Map<String, String>> logs = awaitLogs(2);
        assertEquals("fail", logData(byTopic(logs, "gameCoinLost")).getString("reason", null));
        assertEquals("retry", logData(byTopic(logs, "gameCoinAdd")).getString("reason", null));
        // After the restart both records arrive and the database is left empty.
        assertTrue(SLSDatabaseManager.getInstance().queryRecordFromDB().isEmpty());
    }

    @Test
    public void endStopsTheModuleThreads() throws Exception {
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads named with the "aliyun-" prefix are the module's; the stub client's post
            // threads keep default names and are not counted.
            if (thread.getName().startsWith("aliyun-") && thread.isAlive()) {
                threads.add(thread);
            }
        }
        assertTrue(threads.size() >= 2);
        NorroViaManager.disposeSDK();
        for (Thread thread : threads) {
            // Each module thread must end within 2 s of disposeSDK.
            thread.join(2000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }

    @Test
    public void endKeepsRecordsThatWereStillQueued() throws Exception {
        // Twenty records are queued and the SDK is disposed at once, before they can all be
        // posted.
        for (int i = 0; i < 20; i++) {
            send("gameCoinAdd", "gold", String.valueOf(i), "end");
        }
        NorroViaManager.disposeSDK();
        // Each record is either stored for the next start or already posted.
        int kept = 0;
        // Waits up to 10 s for the stored and the received records to add up to 20.
        for (int i = 0; i < 200 && kept < 20; i++) {
            Thread.sleep(50);
            kept = SLSDatabaseManager.getInstance().queryRecordFromDB().size() + LogServiceStandIn.received().size();
        }
        assertEquals(20, kept);
    }
}
