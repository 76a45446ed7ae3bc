/*
 * Keeps PackageListAdapter's radios single-choice. When a radio becomes checked, it finds the
 * previously selected radio by using selectedPosition as a view id in the adapter's context, which
 * must be an Activity. It unchecks that radio and its FileItem, then records the clicked radio's
 * id as the new selection.
 */
package com.baidu.rom.flash.widget;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.baidu.rom.flash.utils.LogUtil;

class RadioCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final PackageListAdapter adapter;

	RadioCheckedListener(PackageListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		LogUtil.logVerbose("","state changed");
		if (isChecked) {
			RadioButton previousButton = (RadioButton) ((Activity)adapter.context).findViewById(adapter.selectedPosition);
			if (previousButton != null) {
			((FileItem)adapter.items.get(adapter.selectedPosition)).setChecked(false);
				previousButton.setChecked(false);
			}
			adapter.selectedPosition = v.getId();
		}
	}
}
