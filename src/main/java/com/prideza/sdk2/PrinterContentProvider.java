/*
 * Uses a ContentProvider only for its early onCreate, which captures the application Context in a
 * static field. Every data operation is a no-op that returns null or 0.
 */
package com.prideza.sdk2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 应用启动时由系统创建，给 SDK 提供应用的 Context；不提供任何数据。
 */
public class PrinterContentProvider extends ContentProvider {
    public static Context context;

    @Override
    public boolean onCreate() {
        // Keeps the application Context rather than the provider's own, so the static field holds
        // a process-wide context.
        context = getContext().getApplicationContext();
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
