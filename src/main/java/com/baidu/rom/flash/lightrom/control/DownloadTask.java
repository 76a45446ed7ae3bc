/*
 * Mutable record for one package entry in the download config: package, version, URL, display
 * name, size, local path and flags, plus a status and error code that change as its download is
 * handled.
 */
package com.baidu.rom.flash.lightrom.control;

import java.util.ArrayList;

public class DownloadTask {

    public String name;

    public String localPath;

    public int status;

    public String packageName;

    public String versionName;

    public String url;

    public long size;

    public String summary;

    public boolean forced;

    public boolean silent;

    public ArrayList items;

    public int errorCode;

    public DownloadTask(final String packageName, final String versionName,
                        final String url, final String name, final long size) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.url = url;
        this.name = name;
        this.size = size;
        // The status starts at 0, the only value ServiceMessageHandler acts on when a matching
        // download finishes; the error code starts at -1.
        this.errorCode = -1;
        this.items = new ArrayList();
        this.status = 0;
    }
}
