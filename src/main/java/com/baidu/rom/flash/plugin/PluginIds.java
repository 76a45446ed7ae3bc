/*
 * Parallel tables indexed by plugin position, which PluginLoader reads up to the shortest one.
 * Action codes 1 and 3 select PluginItem.launch's recovery and settings branches.
 */
package com.baidu.rom.flash.plugin;

import com.baidu.rom.flash.R;

public class PluginIds {
	
	public static int[] titleIds = { R.string.plugin_title_recovery, R.string.plugin_title_settings };
	public static int[] subtitleIds = { R.string.plugin_subtitle_recovery, R.string.plugin_subtitle_settings };
	public static int[] iconIds = { R.drawable.plugin_icon_recovery, R.drawable.plugin_icon_settings };
	public static int[] actionIds = {
			1, 3
	};
}
