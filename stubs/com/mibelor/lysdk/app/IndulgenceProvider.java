package com.mibelor.lysdk.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the platform app's play-time provider (anti-addiction, not rebuilt here). Each
 * "reportTime" call adds the reported time to the total of that user and app, and answers the
 * level from the total against {@link #LIMIT}: NORMAL, WARNING within {@link #WARNING_BEFORE} of
 * it, TIME_FORBID past it.
 */
public class IndulgenceProvider extends ContentProvider {

    public static final long LIMIT = 60 * 60 * 1000L;
    public static final long WARNING_BEFORE = 10 * 60 * 1000L;

    private final Map<String, Long> totals = new HashMap<String, Long>();

    public synchronized long total(String openId, String appId) {
        Long total = totals.get(openId + "/" + appId);
        return total == null ? 0 : total;
    }

    private long add(String openId, String appId, long time) {
        long total = total(openId, appId) + time;
        totals.put(openId + "/" + appId, total);
        return total;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"reportTime".equals(method)) {
            return null;
        }
        long total = add(extras.getString("openId"), extras.getString("appId"), extras.getLong("indulgenceTime"));
        Bundle answer = new Bundle();
        if (total >= LIMIT) {
            answer.putInt("indulgenceLevel", 4);
            answer.putString("indulgenceTitle", "Play time is up");
            answer.putString("indulgenceMessage", "You have played " + total / 60000 + " minutes today.");
        } else {
            answer.putInt("indulgenceLevel", LIMIT - total <= WARNING_BEFORE ? 2 : 1);
            answer.putString("indulgenceTitle", "Play time");
            answer.putString("indulgenceMessage", (LIMIT - total) / 60000 + " minutes left today.");
        }
        return answer;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
