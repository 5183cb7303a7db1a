/*
 * Replacement for the Aliyun Log Service Android SDK (not served by any registry here): the
 * local database of log entries, in SQLite on the device, so that entries outlive a restart.
 * LOGClient's constructor opens it with the app's context.
 */
package com.aliyun.sls.android.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SLSDatabaseManager {

    private static final SLSDatabaseManager instance = new SLSDatabaseManager();
    private Context context;
    private SQLiteOpenHelper helper;

    public static SLSDatabaseManager getInstance() {
        return instance;
    }

    synchronized void open(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == this.context) {
            return;
        }
        this.context = appContext;
        helper = new SQLiteOpenHelper(appContext, "sls_log.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE log_entity (id INTEGER PRIMARY KEY AUTOINCREMENT, endpoint TEXT,"
                        + " project TEXT, store TEXT, json TEXT, timestamp INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Stores the entity as a new row; one taken out before keeps its timestamp, so it stays first.
     */
    public void insertRecordIntoDB(LogEntity entity) {
        ContentValues values = new ContentValues();
        values.put("endpoint", entity.getEndPoint());
        values.put("project", entity.getProject());
        values.put("store", entity.getStore());
        values.put("json", entity.getJsonString());
        values.put("timestamp", entity.getTimestamp());
        helper.getWritableDatabase().insert("log_entity", null, values);
    }

    /**
     * Every stored entry, oldest first.
     */
    public List<LogEntity> queryRecordFromDB() {
        List<LogEntity> entities = new ArrayList<>();
        try (Cursor cursor = helper.getWritableDatabase().query("log_entity",
                new String[]{"id", "endpoint", "project", "store", "json", "timestamp"},
                null, null, null, null, "timestamp, id")) {
            while (cursor.moveToNext()) {
                LogEntity entity = new LogEntity();
                entity.setId(cursor.getLong(0));
                entity.setEndPoint(cursor.getString(1));
                entity.setProject(cursor.getString(2));
                entity.setStore(cursor.getString(3));
                entity.setJsonString(cursor.getString(4));
                entity.setTimestamp(cursor.getLong(5));
                entities.add(entity);
            }
        }
        return entities;
    }

    public void deleteRecordFromDB(LogEntity entity) {
        helper.getWritableDatabase().delete("log_entity", "id = ?", new String[]{String.valueOf(entity.getId())});
    }
}
