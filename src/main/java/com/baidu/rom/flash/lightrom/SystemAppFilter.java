/*
 * Accepts apps flagged as system apps, except those under com.android or com.sec.android and those
 * on the fixed system package list.
 */
package com.baidu.rom.flash.lightrom;

import android.content.pm.ApplicationInfo;

import com.baidu.rom.flash.lightrom.b.PackageLists;

final class SystemAppFilter implements AppFilter {

	@Override
	public void prepare() {
	}

	@Override
	public boolean accept(ApplicationInfo appInfo) {
		boolean matched = false;
		// A null appInfo, or a package name starting with either prefix such as com.android.phone,
		// gives false.
		if (appInfo != null && 
				(appInfo.packageName==null || !appInfo.packageName.startsWith("com.android"))
				&&(appInfo.packageName==null || !appInfo.packageName.startsWith("com.sec.android"))) {
			for(int i=0;i<PackageLists.systemPackages.length;i++) {
				// Compares list entries case-insensitively against the trimmed name and rejects
				// the app on a match.
				if(PackageLists.systemPackages[i].equalsIgnoreCase(appInfo.packageName.trim())) {
					return matched;
				}
			}
			// FLAG_SYSTEM is the lowest bit, so the masked value is either 0 or 1.
			matched = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
		}
		return matched;
	}
}
