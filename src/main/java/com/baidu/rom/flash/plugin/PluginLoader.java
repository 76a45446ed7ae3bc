/*
 * Builds the plugin list off the main thread from the PluginIds tables and stores it in
 * page.plugins. It then signals PluginHandler with message 500 so the list is shown on the main
 * thread.
 */
package com.baidu.rom.flash.plugin;

import java.util.ArrayList;

class PluginLoader implements Runnable {

    final PluginPage page;

    PluginLoader(PluginPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.plugins = new ArrayList();

        // count becomes the shortest table length, so no index overruns. With the current
        // two-entry tables it is 2.
        int count = PluginIds.titleIds.length;

        if (count > PluginIds.subtitleIds.length) {
            count = PluginIds.subtitleIds.length;
        }
        
        if (count > PluginIds.iconIds.length) {
            count = PluginIds.iconIds.length;
        }
        
        if (count > PluginIds.actionIds.length) {
            count = PluginIds.actionIds.length;
        }

        for (int i = 0; i < count; i++) {
            PluginItem item = new PluginItem(page.activity, i);
            item.titleRes = PluginIds.titleIds[i];
            item.subtitleRes = PluginIds.subtitleIds[i];
            item.iconRes = PluginIds.iconIds[i];
            item.action = PluginIds.actionIds[i];

            page.plugins.add(item);
        }

        // Dropping any pending 500 first leaves at most one queued list refresh.
        page.handler.removeMessages(500);
        page.handler.sendEmptyMessage(500);
    }
}
