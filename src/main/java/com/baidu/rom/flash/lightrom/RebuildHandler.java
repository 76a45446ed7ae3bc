/*
 * Runs list rebuilds on ApplicationsState's loader thread, one message at a time in the order
 * requestRebuild queued them; other message codes are ignored.
 */
package com.baidu.rom.flash.lightrom;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RebuildHandler extends Handler {
	final ApplicationsState owner;

	RebuildHandler(ApplicationsState owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case ApplicationsState.PACKAGE_REBUILD_LIST:
				owner.rebuildList(msg.arg1);
				break;
		}
	}
}
