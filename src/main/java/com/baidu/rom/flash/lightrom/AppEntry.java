/*
 * Holds one installed app as a list row sees it: its uid, ApplicationInfo, label, icon and byte
 * sizes, which ApplicationsState fills on rebuild and later updates in place.
 */
package com.baidu.rom.flash.lightrom;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

public class AppEntry {
	public int userId;
	
	public ApplicationInfo info;

	public String label;

	public long appSize;

	public long cacheSize;

	public long dataSize;

	public Drawable icon;

	AppEntry(int userId, ApplicationInfo info, String label, Drawable icon) {
		this.userId = userId;
		this.info = info;
		this.label = label;
		this.icon = icon;
		// -1 marks appSize as not yet known; onSizeComputed later stores a value of at least 0.
		this.appSize = -1L;
	}
}
