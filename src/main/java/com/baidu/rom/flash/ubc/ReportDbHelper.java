/*
 * Creates ubc.db at schema version 10 with the submitdata table, and adds report_url when it opens
 * an older schema.
 */
package com.baidu.rom.flash.ubc;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ReportDbHelper extends SQLiteOpenHelper {

    final ReportDatabase manager;

    ReportDbHelper(ReportDatabase manager) {
        super(manager.context, "ubc.db", null, 10);
        this.manager = manager;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = null;
        try {
            // An INTEGER primary key is SQLite's rowid, so inserts that omit _id get a new id.
            sql = "CREATE TABLE IF NOT EXISTS submitdata (" + "_id INTEGER, "
                    + "report_url TEXT, " + "submitfail_data TEXT, "
                    + "PRIMARY KEY (_id));";

            db.execSQL(sql);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = null;

        // Any schema before 10 gets the column; if the column already exists, the SQLException is
        // swallowed and the upgrade goes on.
        if (newVersion > oldVersion && oldVersion < 10) {
            try {
                sql = "ALTER TABLE submitdata ADD COLUMN report_url TEXT;";
                db.execSQL(sql);
            } catch (SQLException e) {
            }
        }
    }

}
