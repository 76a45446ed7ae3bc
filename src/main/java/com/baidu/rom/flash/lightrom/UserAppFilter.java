/*
 * Decides from an application's flag bits whether it counts as a user app; an app without
 * FLAG_SYSTEM is accepted, and null gives false.
 */
package com.baidu.rom.flash.lightrom;

import android.content.pm.ApplicationInfo;

final class UserAppFilter implements AppFilter {

	@Override
	public void prepare() {
	}

	@Override
	public boolean accept(ApplicationInfo appInfo) {
		boolean matched = false;
		if (appInfo != null) {
            if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1) {
                matched = true;
            } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                matched = true;
            }
        }
		return matched;
	}
}
