package com.baidu.rom.flash.lightrom;

import android.content.pm.ApplicationInfo;

import java.util.HashSet;

/**
 * Rejects packages in the manager's launcher or browser sets. prepare() must run before accept,
 * and appInfo must not be null.
 */
final class BlockedAppFilter implements AppFilter {
	HashSet pushedPackages;
	HashSet blockedPackages;
	@Override
	public void prepare() {
		this.pushedPackages = ApplicationsState.pkgManager.getLauncherPackages();
		this.blockedPackages = ApplicationsState.pkgManager.getBrowserPackages();
	}

	@Override
	public boolean accept(ApplicationInfo appInfo) {
		boolean matched = true;
		if (this.pushedPackages.contains(appInfo.packageName) || this.blockedPackages.contains(appInfo.packageName)) {
			matched = false;
		}
		return matched;
	}
}
