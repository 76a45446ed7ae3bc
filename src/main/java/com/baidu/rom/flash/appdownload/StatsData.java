package com.baidu.rom.flash.appdownload;

/**
 * One app event that StatsReporter reports: the app, its package, its doc id and the action
 * (1 start, 2 downloaded, 3 installed).
 */
class StatsData {
    final String appName;
    final String packageName;
    final String docId;
    final int action;

    StatsData(String appName, String packageName, String docId, int action) {
        this.appName = appName;
        this.packageName = packageName;
        this.docId = docId;
        this.action = action;
    }
}
