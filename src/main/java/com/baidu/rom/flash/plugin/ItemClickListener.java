/*
 * Row click listener created on each bind in PluginAdapter.getView; it launches the bound
 * PluginItem using the adapter's context.
 */
package com.baidu.rom.flash.plugin;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final PluginAdapter adapter;
    final PluginItem item;

    ItemClickListener(PluginAdapter adapter, PluginItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        item.launch(adapter.context);
    }
}
