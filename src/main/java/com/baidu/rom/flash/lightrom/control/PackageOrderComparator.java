package com.baidu.rom.flash.lightrom.control;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 下载项排序：指定的几个包排在前面
 */
final class PackageOrderComparator implements Comparator {

    private final Collator collator = Collator.getInstance();

    private static final List FIRST = Arrays.asList("com.baidu.launcher", "com.baidu.home2",
            "com.baidu.browser.apps");

    /**
     * Returns -1 when only task1 is launcher, home2 or browser.apps, 1 when only task2 is, and 0
     * otherwise, so the sort keeps the config's order within each group.
     */
    public int comparePriority(DownloadTask task1, DownloadTask task2) {

        // launcher、home2、browser 排在前面
        int v = 0;
        if (FIRST.contains(task1.packageName) && !FIRST.contains(task2.packageName)) {
            v = -1;
        } else if (!FIRST.contains(task1.packageName) && FIRST.contains(task2.packageName)) {
            v = 1;
        }

        return v;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return comparePriority((DownloadTask) object1, (DownloadTask) object2);
    }
}
