/*
 * Accepts only directories that are not hidden and are writable; accept never uses the stored
 * task.
 */
package com.baidu.rom.flash.ui;

import java.io.File;
import java.io.FileFilter;

class WritableDirFilter implements FileFilter {

    final ChangeDirScanTask task;

    WritableDirFilter(final ChangeDirScanTask task) {
        this.task = task;
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() && !f.isHidden() && f.canWrite();
    }

}
