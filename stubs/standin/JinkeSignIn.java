/*
 * Stand-in for the Jinke sign-in service, which is not rebuilt here. It signs every player in:
 * a little later, on the main thread, it answers with an open id made from the device's id.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

public class JinkeSignIn {

    public interface LoginCallback {
        void onLogin(String openId);
    }

    public static void login(final String deviceId, final LoginCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onLogin("jk_" + deviceId);
            }
        }, 500);
    }
}
