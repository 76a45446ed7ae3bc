/*
 * Row cache for PluginAdapter that holds a row's title, subtitle, icon and button views and is
 * stored as the row's tag.
 */
package com.baidu.rom.flash.plugin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView icon;
    public View itemButton;

    final PluginAdapter owner;

    ViewHolder(PluginAdapter adapter) {
        owner = adapter;
    }
}
