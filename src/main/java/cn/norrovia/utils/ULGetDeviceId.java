package cn.norrovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ULGetDeviceId {

    /**
     * One id for this install: made on the first call and kept in the app's preferences.
     */
    public static synchronized String getUserId(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("ulDeviceId", Context.MODE_PRIVATE);
        String userId = preferences.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("userId", userId).apply();
        }
        return userId;
    }
}
