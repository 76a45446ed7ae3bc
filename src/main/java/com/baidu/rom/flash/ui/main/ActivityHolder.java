/*
 * Wraps a single final reference to the MainFlashActivity it was built with.
 */
package com.baidu.rom.flash.ui.main;

class ActivityHolder
{
    final MainFlashActivity activity;

    ActivityHolder(MainFlashActivity activity)
    {
        this.activity = activity;
    }
}
