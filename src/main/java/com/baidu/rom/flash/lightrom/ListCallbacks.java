/*
 * Receives ApplicationsState events on the main thread: finished rebuilds, rebuild requests and
 * size changes.
 */
package com.baidu.rom.flash.lightrom;

import java.util.ArrayList;

public interface ListCallbacks {
	void onRebuildComplete(int type, ArrayList paramArrayList);
	void onRebuildRequested();
	void onEntriesUpdated();
}
