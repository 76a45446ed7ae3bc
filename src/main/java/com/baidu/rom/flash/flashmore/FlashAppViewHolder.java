/*
 * Caches one list row's icon, title, subtitle and badge views, found once when FlashAppListAdapter
 * inflates the row.
 */
package com.baidu.rom.flash.flashmore;

import android.widget.ImageView;
import android.widget.TextView;

class FlashAppViewHolder {

    public ImageView icon;

    public TextView title;

    public TextView subtitle;

    public ImageView badge;

    final FlashApp app;

    FlashAppViewHolder(FlashApp app) {
        this.app = app;
    }

}
