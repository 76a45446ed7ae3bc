/*
 * Accepts only non-hidden, writable directories on storage that FlashConfig enables.
 */
package com.baidu.rom.flash.utils;

import android.content.Context;

import com.baidu.rom.flash.ads.FlashConfig;

import java.io.File;
import java.io.FileFilter;

final class ScopedDirFilter implements FileFilter {

    final Context context;

    ScopedDirFilter(Context context) {
        this.context = context;
    }

    @Override
    public boolean accept(File filePath) {
        // Util.isOnSdcard picks which FlashConfig switch applies to this path.
        boolean accept = Util.isOnSdcard(filePath) ?
                FlashConfig.getSupportSdcard(context) :
                FlashConfig.getSupportPhoneMemory(context);
        return accept
                   && filePath.isDirectory()
                   && !filePath.isHidden()
                   && filePath.canWrite();
    }
}
