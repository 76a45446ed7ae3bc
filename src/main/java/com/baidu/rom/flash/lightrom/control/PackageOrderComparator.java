package com.baidu.rom.flash.lightrom.control;

import java.text.Collator;
import java.util.Comparator;

/**
 * 下载项排序：指定的几个包排在前面
 */
final class PackageOrderComparator implements Comparator {

    private final Collator collator = Collator.getInstance();

    /**
     * Returns -1 only when i1 is launcher, home2 or browser.apps and i2 has a different package
     * name. Every other pair gives 1, and the result is never 0.
     */
    public int comparePriority(DownloadTask i1, DownloadTask i2) {

        // launcher、home2、browser 排在前面
        int v = 1;
        if ("com.baidu.launcher".equals(i1.packageName) && !"com.baidu.launcher".equals(i2.packageName)) {
            v = -1;
        } else if ("com.baidu.home2".equals(i1.packageName) && !"com.baidu.home2".equals(i2.packageName)) {
            v = -1;
        } else if ("com.baidu.browser.apps".equals(i1.packageName) && !"com.baidu.browser.apps".equals(i2.packageName)) {
            v = -1;
        }

        return v;
    }

    @Override
    public int compare(Object i1, Object i2) {
        return comparePriority((DownloadTask) i1, (DownloadTask) i2);
    }
}
