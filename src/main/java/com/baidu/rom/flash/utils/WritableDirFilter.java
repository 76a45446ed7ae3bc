/*
 * Accepts only directories that are not hidden and that the process can write to.
 */
package com.baidu.rom.flash.utils;

import java.io.File;
import java.io.FileFilter;

final class WritableDirFilter implements FileFilter {
    @Override
    public boolean accept(File filePath) {
        return filePath.isDirectory() && !filePath.isHidden() && filePath.canWrite();
    }
}
