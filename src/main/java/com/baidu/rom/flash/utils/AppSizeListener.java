/*
 * Callback that receives each app's size record once its stats have been summed.
 */
package com.baidu.rom.flash.utils;

public interface AppSizeListener {
    void onSizeComputed(AppSizeInfo appSizeInfo);
}
