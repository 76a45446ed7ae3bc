/*
 * Caches one checkbox row's views so CheckBoxListAdapter can refill a recycled row without looking
 * them up again.
 */
package com.baidu.rom.flash.widget;

import android.widget.CheckBox;
import android.widget.TextView;

class CheckBoxItemHolder {
	final CheckBoxListAdapter adapter;
	CheckBox checkBox;
	TextView fileName;
	TextView fileSize;
	TextView fileTime;

	CheckBoxItemHolder(CheckBoxListAdapter adapter) {
		this.adapter = adapter;
	}

}
