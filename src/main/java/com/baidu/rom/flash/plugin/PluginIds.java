package com.baidu.rom.flash.plugin;

public class PluginIds {
	
	public static int[] titleIds = { 2131099846, 2131099847 };
	public static int[] subtitleIds = { 2131099850, 2131099851 };
	public static int[] iconIds = { 2130837677, 2130837692 };
	public static int[] actionIds = {
			1, 3
	};
}
