package cn.norrovia;

import android.app.Activity;

import cn.norrovia.core.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.Json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import standin.LogServiceStandIn;

/**
 * The game's part, run with: mvn test -Dtest=GameExample. It starts the Log Service stand-in and
 * the SDK from an Activity, sends a few analytics calls and prints the SDK's replies and the logs
 * that the stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void playOneLevel() throws Exception {
        LogServiceStandIn.start(LogServiceStandIn.PORT);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NorroViaManager.initSDK(activity);

        String[] calls = {
                "[\"gameLevelStart\",\"level1\",\"normal\"]",
                "[\"gameCoinAdd\",\"gold\",\"100\",\"level reward\"]",
                "[]",
                "[\"gameLevelComplete\",\"level1\",\"win\",\"normal\",\"3\",\"5\"]",
        };
        for (String call : calls) {
            ULEventDispatcher.getInstance().dispatchEvent("/c/megadataServer", Json.parse(call));
        }
        for (int i = 0; i < 100 && LogServiceStandIn.received().size() < 3; i++) {
            Thread.sleep(100);
        }
        NorroViaManager.disposeSDK();
        LogServiceStandIn.stop();

        System.out.println("\n=== SDK replies to the game ===");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NorroViaManager")) {
            System.out.println(item.msg);
        }
        System.out.println("=== Logs received by the Log Service stand-in ===");
        for (Map<String, String> log : LogServiceStandIn.received()) {
            System.out.println(log);
        }
    }
}
