/*
 * Orders FileItem objects by name without regard to case: both names are lowercased before
 * compareTo, so "b.zip" sorts after "A.zip".
 */
package com.baidu.rom.flash.utils;

import com.baidu.rom.flash.widget.FileItem;

import java.util.Comparator;

public class FileNameComparator implements Comparator {
    final Util owner;

    public FileNameComparator(Util util) {
        owner = util;
    }

    public int compareByName(FileItem m1, FileItem m2) {
        return m1.getName().toLowerCase().compareTo(m2.getName().toLowerCase());
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        // Arguments that are not FileItem objects throw ClassCastException.
        return compareByName((FileItem) arg0, (FileItem) arg1);
    }
}
