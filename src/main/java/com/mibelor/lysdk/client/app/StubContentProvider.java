/*
 * Publishes three fixed file roots through FileProvider under whatever authority the manifest
 * gives this provider, and keeps that authority in a static field so the static helpers can build
 * content URIs without looking it up. attachInfo must run before getDefaultUri or getUriForFile,
 * since mRealAuthority is null until then. The row operations are stubs: query, getType and insert
 * return null, delete and update return 0, and both call overloads forward to the superclass.
 */
package com.mibelor.lysdk.client.app;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.mibelor.lysdk.client.FileProvider;

import java.io.File;

public class StubContentProvider extends FileProvider {

    /**
     * Static and shared by every instance; attachInfo assigns it, and a later attach replaces the
     * value for all callers.
     */
    public static String mRealAuthority;

    public static Uri getDefaultUri() {
        return new Uri.Builder().scheme("content").authority(mRealAuthority).build();
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        mRealAuthority = info.authority;

        // The strategy is built and registered under the real authority before super.attachInfo
        // runs, so it is already in place when the superclass attaches.
        PathStrategy strategy = new PathStrategy(mRealAuthority);
        strategy.addRoot("lebian_obb_path", new File(Environment.getExternalStorageDirectory(), "Android/obb/"));
        strategy.addRoot("lebian_data_path", new File(Environment.getExternalStorageDirectory(), "Android/data/"));
        // This root sits directly under /data/data/, not under external storage like the two
        // above.
        strategy.addRoot("lebian_apk_root_path", new File(new File("/"), "data/data/"));

        FileProvider.registerPathStrategy(mRealAuthority, strategy);
        super.attachInfo(context, info);
    }

    public static  Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, mRealAuthority, file);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here; the path roots are registered in attachInfo.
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
    public Bundle call(String method, String arg, Bundle extras) {
        return super.call(method, arg, extras);
    }

    @Override
    public Bundle call(String method, String request, String arg, Bundle extras) {
        return super.call(method, request, arg, extras);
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
