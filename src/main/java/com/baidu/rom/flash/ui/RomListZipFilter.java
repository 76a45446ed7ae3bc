package com.baidu.rom.flash.ui;

import java.io.File;
import java.io.FilenameFilter;

class RomListZipFilter implements FilenameFilter {

    final RomListLoadTask task;

    RomListZipFilter(final RomListLoadTask task) {
        this.task = task;
    }

    @Override
    public boolean accept(File dir, String name) {
        // Matches by case-sensitive suffix only, so "foozip" passes and "a.ZIP" does not.
        return name.endsWith("zip");
    }

}
