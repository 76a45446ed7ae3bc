/*
 * Dispatches ApplicationsState's result and change messages to every registered ListCallbacks on
 * the looper it is given, which ApplicationsState sets to the main looper; other message codes are
 * ignored.
 */
package com.baidu.rom.flash.lightrom;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

class CallbackHandler extends Handler {
	final ApplicationsState owner;
	
	CallbackHandler(ApplicationsState owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// Every callback receives the same list object and checks the type itself.
			case ApplicationsState.REBUILD_COMPLETE:
				// The list is a copy of ApplicationsState's per-type list, and arg1 is its filter type.
				ArrayList apps = (ArrayList)msg.obj;
				for(ListCallbacks callback:(ArrayList<ListCallbacks>)owner.callbacks){
					callback.onRebuildComplete(msg.arg1, apps);
				}
				break;
			case ApplicationsState.PACKAGE_REBUILD_RESIZE:
				for(ListCallbacks callback:(ArrayList<ListCallbacks>)owner.callbacks) {
					callback.onRebuildRequested();
				}
				break;
			// The package name in msg.obj is not passed on; callbacks only redraw.
			case ApplicationsState.PACKAGE_SIZE_CHANGED:
				for(ListCallbacks callback:(ArrayList<ListCallbacks>)owner.callbacks) {
					callback.onEntriesUpdated();
				}
				break;
		}
	}
}
