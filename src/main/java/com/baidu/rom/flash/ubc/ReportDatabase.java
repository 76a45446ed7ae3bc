/*
 * Wraps one shared SQLite handle on the submitdata table, which holds reports waiting to be
 * posted. ClientInfoManager inserts a row before each first post, ResendRecordsTask loads every
 * row, and ReportResponseHandler deletes a row after a 200 answer. The row operations are
 * synchronized on the single instance, so these callers on different threads do not interleave on
 * the handle.
 */
package com.baidu.rom.flash.ubc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ReportDatabase {


    /**
     * Opened writable once in the constructor and kept open for the life of the singleton.
     */
    private SQLiteDatabase db;
    private static ReportDatabase instance;

    Context context;

    private ReportDatabase(Context context) {
        ReportDbHelper dbHelper;

        this.context = context;
        dbHelper = new ReportDbHelper(this);
        db = dbHelper.getWritableDatabase();
    }



    /**
     * Only the first caller's context is used to open the database; later contexts are ignored.
     */
    public static synchronized ReportDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ReportDatabase.class) {
                if (instance == null) {
                    instance = new ReportDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     *
     * @function insert one record to database.
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     */
    public synchronized long insertRecord(String url, String data) {
        ContentValues values = new ContentValues();
        values.put("report_url", url);
        values.put("submitfail_data", data);
        long ret = -1;
        try {
            // No _id is given, so SQLite assigns the next rowid as the key, because _id is the
            // INTEGER primary key.
            ret = db.insert("submitdata", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     *
     * @function load records from database
     * @return the loaded records, oldest first
     */
    public synchronized ArrayList loadRecords() {
        ArrayList<ReportRecord> records = new ArrayList<ReportRecord>();
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "_id ASC"; // orderBy the first inserted record will be
        // loaded first
        Cursor cursor = null;

        try {
            cursor = db.query("submitdata", null, selection, selectionArgs, groupBy, having, orderBy);
            // On an empty table the cursor is already after the last row, so the loop does not run
            // and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String data = cursor.getString(cursor.getColumnIndex("submitfail_data"));
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String url = null;
                // If the table lacks report_url, getColumnIndex gives -1 and the record keeps a
                // null url.
                int index = cursor.getColumnIndex("report_url");
                if (index >= 0) {
                    url = cursor.getString(index);
                }
                ReportRecord report = new ReportRecord(this, id, url, data);
                records.add(report);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // A query error returns whatever rows were read so far, possibly none.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     *
     * @function delete one record from database
     * @param recordId
     *            record ID
     */
    public synchronized void deleteRecord(long recordId) {
        // The id is a long, so concatenating it yields a numeric where clause; an id with no row
        // deletes nothing.
        db.delete("submitdata", "_id=" + recordId, null);
    }

}
