/*
 * Caches one radio row's views so PackageListAdapter can refill a recycled row without looking
 * them up again.
 */
package com.baidu.rom.flash.widget;

import android.widget.RadioButton;
import android.widget.TextView;

class RadioItemHolder {
	final PackageListAdapter adapter;
	RadioButton radioButton;
	TextView fileName;
	TextView fileSize;
	TextView fileTime;

	RadioItemHolder(PackageListAdapter adapter) {
		this.adapter = adapter;
	}
}
