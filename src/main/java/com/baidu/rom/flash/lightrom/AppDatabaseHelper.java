/*
 * Creates the schema behind AppDatabase: a download table and a pushed-package table, each with an
 * autoincrement _id and a unique, non-null pkgname.
 */
package com.baidu.rom.flash.lightrom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AppDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "FlashLightRom.db";
    private static final int DATABASE_VERSION = 1;

    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file is first created. The UNIQUE
        // pkgname is what lets AppDatabase treat each package as a single row.
        db.execSQL("CREATE TABLE IF NOT EXISTS DownloadConfigTable" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", pkgname TEXT UNIQUE NOT NULL" +
                ", downloadurl TEXT" +
                ", appname TEXT" +
                ", applabel TEXT" +
                ", appdocid TEXT" +
                ", appsize LONG" +
                ", description INTEGER" +
                ", downloadpath TEXT" +
                ", downloadsucceed INTEGER" +
                ")");

        db.execSQL("CREATE TABLE IF NOT EXISTS ServerPushAppTable" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", pkgname TEXT UNIQUE NOT NULL" +
                ")");
    }

    /**
     * With DATABASE_VERSION at 1 this is never called. Raising the version would run it and leave
     * both tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
