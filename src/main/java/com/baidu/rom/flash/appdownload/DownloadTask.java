/*
 * Mutable record of one download: source URL, target folder and file name, package name, total and
 * downloaded sizes, progress, state, priority and an error code. Plain getters and setters expose
 * it with no validation or range checks. state and errorCode are volatile, so a value set on one
 * thread is seen by other threads without locking; the other fields carry no such guarantee.
 */
package com.baidu.rom.flash.appdownload;

public class DownloadTask {
    private String fileName;
    private String folder;
    private String packageName;
    private String url;
    /**
     * Volatile so a failure recorded on a worker thread is visible to readers on other threads.
     */
    private volatile int errorCode;
    private double progress;
    private int priority;
    /**
     * Volatile for the same reason as errorCode, since state is read and written from different
     * threads.
     */
    private volatile int state;
    private long totalSize;
	private long downloadedSize;

    /**
     * Defaults are empty strings, zero sizes and progress, state 0 and priority 1.
     */
    public DownloadTask() {
        this("", "", "", 0L, 0L, 0.0D, "", 0, 1);
        this.progress = 0.0D;
    }

    public DownloadTask(String url, String folder, String fileName, long totalSize, long downloadedSize,
            double progress, String packageName, int state, int priority) {
        this.url = url;
        this.folder = folder;
        setFileName(fileName);
        this.totalSize = totalSize;
		this.downloadedSize = downloadedSize;
        this.progress = progress;
        this.packageName = packageName;
        this.state = state;
        setPriority(priority);
        // Every new task starts with errorCode 0, whatever the other arguments are.
        this.errorCode = 0;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public double getProgress() {
        return this.progress;
    }

    public int getState() {
        return this.state;
    }

    public String getFolder() {
        return this.folder;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
