/*
 * Creates the downloadapp.db SQLite file at schema version 5, holding the single downloadapp table
 * that AppDownloadDbHelper reads and writes.
 */
package com.baidu.rom.flash.appdownload;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DownloadDbOpenHelper extends SQLiteOpenHelper {

	final AppDownloadDbHelper owner;
	DownloadDbOpenHelper(AppDownloadDbHelper owner) {
		// Reads owner.context, so the owner must set its context before building this helper.
		super(owner.context, "downloadapp.db", null, 5);
		this.owner = owner;		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    try {
	        // An INTEGER primary key on _id makes it the rowid, so rows inserted without _id get
	        // the next id automatically.
	        String dbStr = "CREATE TABLE IF NOT EXISTS downloadapp"
                    + " (_id INTEGER,"
                    + "request_url TEXT,"
                    + "appname TEXT,"
                    + "appsize TEXT,"
                    + "package TEXT,"
                    + "filename TEXT,"
                    + "appicon TEXT,"
                    + "progress TEXT,"
                    + "state INTEGER,"
                    + "operation INTEGER, "
                    + "type INTEGER, "
                    + "PRIMARY KEY (_id));";

	        db.execSQL(dbStr);
	    } catch (SQLException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Does nothing, so a database created at an older version keeps its table unchanged after a
	 * version bump.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    
	}

}
