package com.baidu.rom.flash.appdownload;

import android.text.TextUtils;

/**
 * Adds app metadata to DownloadTask, which supplies the file name, progress, state, error code and
 * priority.
 */
public class DownloadItem extends DownloadTask {

    private String title;

    private String appName;

    private String packageName;

    private String appSize;

    private String appIcon;

    public DownloadItem() {
        this("","", "", "", "");
    }

    /**
     * The file name default below only applies when DownloadTask holds no name yet.
     */
    public DownloadItem(String title, String appName, String packageName, String folder, String requestUrl) {
        this.title = title;
        this.appName = appName;
        this.packageName = packageName;
        // the download's folder and URL, which the worker reads through DownloadTask
        setFolder(folder);
        setUrl(requestUrl);
        this.appIcon = requestUrl;

        // Default the file name to the app name when none is set
        if (TextUtils.isEmpty(getFileName())) {
            setFileName(appName);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

}
