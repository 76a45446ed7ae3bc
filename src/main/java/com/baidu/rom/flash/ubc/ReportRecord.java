/*
 * Holds one stored report row, with its id, url and data as read by ReportDatabase.loadRecords,
 * along with the database that built it; the values are fixed after construction.
 */
package com.baidu.rom.flash.ubc;

public class ReportRecord {
    private long recordId;
    private String url;
    private String data;
    final ReportDatabase owner;
    
    public ReportRecord(ReportDatabase db, long id, String url, String data) {
        owner = db;
        this.recordId = id;
        this.url = url;
        this.data = data;

    }

    public long getRecordId() {
        return this.recordId;
    }

    public String getUrl() {
        return this.url;
    }

    public String getData() {
        return this.data;
    }

}
