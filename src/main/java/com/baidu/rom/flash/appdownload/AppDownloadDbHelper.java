/*
 * Stores download items as rows of the downloadapp table and reads them back, using each row's
 * request URL as the key for updates and deletes. The constructor opens a writable database
 * through DownloadDbOpenHelper, which reads this object's context. Every read and write locks on
 * the shared static instance, so getInstance must have created that instance before any of them is
 * called. Insert and update copy the item's fields into columns, and getAllItems rebuilds
 * DownloadItem objects from every row.
 */
package com.baidu.rom.flash.appdownload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AppDownloadDbHelper {

    /**
     * Package-private so that DownloadDbOpenHelper can pass it to SQLiteOpenHelper while this
     * constructor is still running.
     */
    Context context;

    private SQLiteDatabase database;
    private static AppDownloadDbHelper instance;

    /**
     * The context must be assigned before the database is opened, because the open helper reads it
     * from this object.
     */
    public AppDownloadDbHelper(Context context) {
        this.context = context;
        database = new DownloadDbOpenHelper(this).getWritableDatabase();
    }

    /**
     * Only the first caller's context is used, and later calls return the same helper whatever
     * context they pass.
     */
    public static synchronized AppDownloadDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDownloadDbHelper.class) {
                if (instance == null) {
                    instance = new AppDownloadDbHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. No _id is put,
     * so SQLite assigns one, and the item's error code goes into the operation column and its
     * priority into the type column.
     */
    public long insertItem(DownloadItem downloadItem) {
        DownloadLogger.logEvent("AppDownloadDBHelper,insert", "item," + downloadItem.getAppName());
        long id = -1;
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("request_url", downloadItem.getUrl());
            values.put("appname", downloadItem.getAppName());
            values.put("appsize", downloadItem.getAppSize());
            values.put("package", downloadItem.getPackageName());
            values.put("filename", downloadItem.getFileName());
            values.put("appicon", downloadItem.getAppIcon());
            values.put("progress", downloadItem.getProgress());
            values.put("state", downloadItem.getState());
            values.put("operation", downloadItem.getErrorCode());
            values.put("type", downloadItem.getPriority());

            id = database.insert("downloadapp", null, values);
        }
        return id;
    }

    /**
     * Removes every row whose request_url equals url, so duplicate URLs all go at once, and an
     * unknown URL changes nothing.
     */
    public void deleteByUrl(String url) {
        DownloadLogger.logEvent("AppDownloadDBHelper,deleteByUrl", url);
        synchronized (instance) {
            String[] whereArgs = {url};
            database.delete("downloadapp", "request_url=?", whereArgs);
        }

    }

    /**
     * Returns the number of rows changed, which is 0 when no row has the item's URL. The type
     * column is not written, so the priority saved by insertItem is kept.
     */
    public long updateItem(DownloadItem downloadItem) {
        DownloadLogger.logEvent("AppDownloadDBHelper,update", "item," + downloadItem.getAppName());
        long id = -1;
        synchronized (instance) {
            ContentValues values = new ContentValues();
            values.put("request_url", downloadItem.getUrl());
            values.put("appname", downloadItem.getAppName());
            values.put("appsize", downloadItem.getAppSize());
            values.put("package", downloadItem.getPackageName());
            values.put("filename", downloadItem.getFileName());
            values.put("appicon", downloadItem.getAppIcon());
            values.put("progress", downloadItem.getProgress());
            values.put("state", downloadItem.getState());
            values.put("operation", downloadItem.getErrorCode());

            String whereClause = "request_url=?";
            String[] whereArgs = {downloadItem.getUrl()};
            id = database.update("downloadapp", values, whereClause, whereArgs);
        }

        return id;
    }

    /**
     * Returns the whole table in no set order. The folder argument becomes every item's folder and
     * is not read from the table.
     */
    public ArrayList getAllItems(String folder) {
        ArrayList itemList;
        synchronized (instance) {
            itemList = new ArrayList<DownloadItem>();
            String[] columns = {"_id", "request_url", "appname", "filename", "appicon", "progress",
                    "state", "operation", "package", "appsize", "type"};
            // No selection or ordering is given, so this returns every row in whatever order
            // SQLite yields.
            Cursor cursor = database.query("downloadapp", columns, null, null, null, null, null);
            // On an empty table the cursor is already after the last row, so the loop is skipped
            // and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DownloadItem item = new DownloadItem();
                item.setUrl(cursor.getString(cursor.getColumnIndex("request_url")));
                item.setAppName(cursor.getString(cursor.getColumnIndex("appname")));
                item.setAppSize(cursor.getString(cursor.getColumnIndex("appsize")));
                item.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
                item.setAppIcon(cursor.getString(cursor.getColumnIndex("appicon")));
                // Progress is stored as TEXT, so it is parsed back into a number; for example,
                // "42.5" becomes 42.5.
                double progress = Double.parseDouble(cursor.getString(cursor.getColumnIndex("progress")));
                item.setProgress(progress);
                item.setState(cursor.getInt(cursor.getColumnIndex("state")));
                item.setErrorCode(cursor.getInt(cursor.getColumnIndex("operation")));
                item.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
                item.setPriority(cursor.getInt(cursor.getColumnIndex("type")));
                item.setFolder(folder);
                itemList.add(item);
                cursor.moveToNext();
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            DownloadLogger.logEvent("AppDownloadDBHelper,getAllAppDownloadItems", "size=" + itemList.size());
        }
        return itemList;
    }

}
