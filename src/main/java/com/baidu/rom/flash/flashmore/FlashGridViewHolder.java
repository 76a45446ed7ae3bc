/*
 * Caches the button, icon, title and subtitle views of one grid cell, plus the adapter that
 * created it, for reuse by FlashGridAdapter.
 */
package com.baidu.rom.flash.flashmore;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class FlashGridViewHolder {

    public View itemButton;

    public ImageView icon;

    public TextView title;

    public TextView subtitle;

    final FlashGridAdapter adapter;

    FlashGridViewHolder(FlashGridAdapter adapter) {
        this.adapter = adapter;
    }
}
