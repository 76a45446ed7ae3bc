/*
 * Holds the icon, title and subtitle views of one reboot-animation row, together with the
 * FlashRebootAnimation screen that owns it.
 */
package com.baidu.rom.flash.flashmore;

import android.widget.ImageView;
import android.widget.TextView;

class FlashRebootItemHolder {
    final FlashRebootAnimation activity;
    public ImageView icon;
    public TextView subtitle;
    public TextView title;

    FlashRebootItemHolder(FlashRebootAnimation activity) {
        this.activity = activity;
    }
}
