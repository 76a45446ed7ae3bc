/*
 * Persists download tasks and a list of pushed package names in two SQLite tables, through one
 * shared AppDatabase whose static database handle is opened by the first getInstance call.
 * saveConfig looks a task up by pkgname and then routes it to insertConfig or updateConfig, while
 * getDownloadConfigs rebuilds DownloadTask objects from the same columns. Every read and write
 * first checks that the handle exists and is open, and otherwise returns -1 or null or does
 * nothing. Each one also locks on the singleton, so calls from different threads run one at a
 * time.
 */
package com.baidu.rom.flash.lightrom;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.rom.flash.lightrom.control.DownloadTask;

import java.util.ArrayList;
import java.util.HashSet;

public class AppDatabase {

    private static Context appContext;

    private static AppDatabase instance = null;
    private static SQLiteDatabase database = null;

    private AppDatabase(Context aContext) {
        appContext = aContext;
    }

    /**
     * Only the first call creates the instance and opens the database with that call's context.
     * Later calls return the same object and ignore their argument. The helper receives
     * appContext, which the constructor has just set.
     */
    public static AppDatabase getInstance(Context aContext) {
        if (instance == null) {
            instance = new AppDatabase(aContext);
            AppDatabaseHelper helper = new AppDatabaseHelper(appContext);
            database = helper.getWritableDatabase();
        }
        return instance;
    }

    private long insertConfig(DownloadTask config) {
        long result = -1;
        if (database != null && database.isOpen()) {
            synchronized (instance) {
                ContentValues values = new ContentValues();
                // Column names do not match the fields they store (downloadurl holds versionName,
                // appname holds url, and so on). getDownloadConfigs reads the fields back through
                // the same mapping, so both places must change together.
                values.put("pkgname", config.packageName);
                values.put("downloadurl", config.versionName);
                values.put("appname", config.url);
                values.put("applabel", config.name);
                values.put("appdocid", config.localPath);
                values.put("appsize", config.size);
                values.put("description", config.errorCode);
                values.put("downloadpath", config.summary);
                values.put("downloadsucceed", config.status);

                // pkgname is UNIQUE NOT NULL in the schema, so inserting a package that already
                // has a row fails and insert returns -1 instead of a row id.
                result = database.insert("DownloadConfigTable", "_id", values);
            }
        }

        return result;
    }

    private long updateConfig(DownloadTask config) {
        long result = -1;
        if (database != null && database.isOpen()) {
            synchronized (instance) {
                ContentValues values = new ContentValues();
                values.put("pkgname", config.packageName);
                values.put("downloadurl", config.versionName);
                values.put("appname", config.url);
                values.put("applabel", config.name);
                values.put("appdocid", config.localPath);
                values.put("appsize", config.size);
                values.put("description", config.errorCode);
                values.put("downloadpath", config.summary);
                values.put("downloadsucceed", config.status);

                // Because pkgname is unique, this matches at most one row, so the result is 0 or
                // 1.
                String whereClause = "pkgname=?";
                String[] whereArgs = {config.packageName};
                result = database.update("DownloadConfigTable", values, whereClause, whereArgs);
            }
        }

        return result;
    }

    /**
     * Returns the new row id for a new package but the updated row count for a known one, so
     * callers can treat only -1 as failure. For example, a first save might return 7 and the next
     * save of the same package 1.
     */
    public synchronized long saveConfig(DownloadTask config) {
        long result = -1;
        if (database != null && database.isOpen()) {
            String table = "DownloadConfigTable";
            String[] columns = {"pkgname"};
            String selection = "pkgname=?";
            String[] selectionArgs = {config.packageName};
            // The lookup holds the lock that insertConfig and updateConfig take (this is instance),
            // so two saves of a new pkgname cannot both insert.
            Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, null);

            // The cursor is only needed to learn whether a row exists, so it is closed before the
            // write.
            if (cursor.moveToFirst()) {
                if (cursor.isClosed() == false) {
                    cursor.close();
                }
                result = updateConfig(config);
            } else {
                if (cursor.isClosed() == false) {
                    cursor.close();
                }
                result = insertConfig(config);
            }
        }

        return result;
    }

    /**
     * A package already in the table violates the UNIQUE pkgname column and yields -1.
     */
    public long insertServerPushApp(String packageName) {
        long result = -1;
        if (database != null && database.isOpen()) {
            synchronized (instance) {
                ContentValues values = new ContentValues();
                values.put("pkgname", packageName);

                result = database.insert("ServerPushAppTable", "_id", values);
            }
        }

        return result;
    }

    public ArrayList<DownloadTask> getDownloadConfigs() {
        // Stays null when the database is unavailable, while an empty table gives an empty list.
        ArrayList<DownloadTask> configs = null;
        if (database != null && database.isOpen()) {
            synchronized (instance) {
                String table = "DownloadConfigTable";
                String[] columns = {"pkgname", "downloadurl", "appname", "applabel", "appdocid", "appsize", "description", "downloadpath", "downloadsucceed"};
                Cursor cursor = database.query(table, columns, null, null, null, null, null);
                if (cursor != null) {
                    configs = new ArrayList<DownloadTask>();
                    while (cursor.moveToNext()) {
                        // Four text columns and appsize go to the constructor. The other four
                        // fields are set afterwards from the columns insertConfig wrote them to.
                        DownloadTask config = new DownloadTask(cursor.getString(cursor.getColumnIndex("pkgname")),
                                cursor.getString(cursor.getColumnIndex("downloadurl")),
                                cursor.getString(cursor.getColumnIndex("appname")),
                                cursor.getString(cursor.getColumnIndex("applabel")),
                                cursor.getLong(cursor.getColumnIndex("appsize")));
                        config.localPath = cursor.getString(cursor.getColumnIndex("appdocid"));
                        config.errorCode = cursor.getInt(cursor.getColumnIndex("description"));
                        config.summary = cursor.getString(cursor.getColumnIndex("downloadpath"));
                        config.status = cursor.getInt(cursor.getColumnIndex("downloadsucceed"));
                        configs.add(config);
                    }
                    if (cursor != null && cursor.isClosed() == false) {
                        cursor.close();
                    }
                }
            }
        }

        return configs;
    }

    public ArrayList<String> getServerPushApps() {
        ArrayList<String> pushApps = null;
        if (database != null && database.isOpen()) {
            synchronized (instance) {
                String table = "ServerPushAppTable";
                String[] columns = {"pkgname"};
                Cursor cursor = database.query(table, columns, null, null, null, null, null);
                if (cursor != null) {
                    pushApps = new ArrayList<String>();
                    while (cursor.moveToNext()) {
                        String pkgName = cursor.getString(cursor.getColumnIndex("pkgname"));
                        pushApps.add(pkgName);
                    }
                    if (cursor != null && cursor.isClosed() == false) {
                        cursor.close();
                    }
                }
            }
        }

        return pushApps;
    }

    /**
     * Reads the same column as getServerPushApps but collects the names into a raw HashSet for
     * membership tests; its elements are Strings.
     */
    public HashSet getServerPushAppSet() {
        HashSet pushApps = null;
        if (database != null && database.isOpen()) {
            synchronized (instance) {
                String table = "ServerPushAppTable";
                String[] columns = {"pkgname"};
                Cursor cursor = database.query(table, columns, null, null, null, null, null);
                if (cursor != null) {
                    pushApps = new HashSet();
                    while (cursor.moveToNext()) {
                        String pkgName = cursor.getString(cursor.getColumnIndex("pkgname"));
                        pushApps.add(pkgName);
                    }
                    if (cursor != null && cursor.isClosed() == false) {
                        cursor.close();
                    }
                }
            }
        }

        return pushApps;
    }

    public void clearDownloadConfigs() {
        if (database != null && database.isOpen()) {
            synchronized (instance) {
                String table = "DownloadConfigTable";
                // A null where clause deletes every row, but the table and its AUTOINCREMENT
                // counter remain.
                database.delete(table, null, null);
            }
        }
    }

    public void clearServerPushApps() {
        if (database != null && database.isOpen()) {
            synchronized (instance) {
                String table = "ServerPushAppTable";
                database.delete(table, null, null);
            }
        }
    }

}
