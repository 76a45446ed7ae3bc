/*
 * Accepts names ending in the lowercase letters zip. The check is case-sensitive, so a.ZIP is left
 * out.
 */
package com.baidu.rom.flash.ui;

import java.io.File;
import java.io.FilenameFilter;

class ZipFileFilter implements FilenameFilter {
    final PackageScanTask task;

    ZipFileFilter(PackageScanTask task) {
        this.task = task;
    }

    @Override
    public boolean accept(File dir, String fileName) {
        return fileName.endsWith("zip");
    }
}
