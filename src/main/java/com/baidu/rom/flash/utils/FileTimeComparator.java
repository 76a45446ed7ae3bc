/*
 * Orders FileItem objects newest first by their getTime() values, for sorting through the raw
 * Comparator interface.
 */
package com.baidu.rom.flash.utils;

import com.baidu.rom.flash.widget.FileItem;

import java.util.Comparator;

public class FileTimeComparator implements Comparator {
    final Util owner;

    public FileTimeComparator(Util util) {
        owner = util;
    }

    public int compareByModifyTime(FileItem m1, FileItem m2) {
        // The operands are swapped for descending order, so a later m1 gives a negative result.
        return m2.getTime().compareTo(m1.getTime());
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareByModifyTime((FileItem) arg0, (FileItem) arg1);
    }

}
