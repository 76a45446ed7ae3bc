/*
 * Rejects launcher and browser packages, using sets that prepare loads from ApplicationsState's
 * InstalledAppManager. accept reads those sets, so prepare must run first.
 */
package com.baidu.rom.flash.lightrom;

import android.content.pm.ApplicationInfo;

import java.util.HashSet;

final class BlockedAppFilter implements AppFilter {
	HashSet launcherPackages;
	HashSet browserPackages;
	@Override
	public void prepare() {
		this.launcherPackages = ApplicationsState.pkgManager.getLauncherPackages();
		this.browserPackages = ApplicationsState.pkgManager.getBrowserPackages();
	}

	@Override
	public boolean accept(ApplicationInfo appInfo) {
		boolean matched = true;
		// A package in either set gives false; every other package gives true.
		if (this.launcherPackages.contains(appInfo.packageName) || this.browserPackages.contains(appInfo.packageName)) {
			matched = false;
		}
		return matched;
	}
}
