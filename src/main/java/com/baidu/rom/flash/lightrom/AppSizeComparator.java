/*
 * Orders AppEntry objects by appSize, largest first, and breaks ties by label using the default
 * locale's Collator.
 */
package com.baidu.rom.flash.lightrom;

import java.text.Collator;
import java.util.Comparator;

final class AppSizeComparator implements Comparator {
	private final Collator collator = Collator.getInstance();

	/**
	 * Example: sizes 500 and 200 return -1, so 500 sorts first; equal sizes fall back to label
	 * order.
	 */
	public int compareByAppSize(AppEntry e1, AppEntry e2) {
		if (e1.appSize < e2.appSize)
			return 1;
		if (e1.appSize > e2.appSize) {
			return -1;
		}
		return this.collator.compare(e1.label, e2.label);
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareByAppSize((AppEntry) object1, (AppEntry) object2);
	}
}
