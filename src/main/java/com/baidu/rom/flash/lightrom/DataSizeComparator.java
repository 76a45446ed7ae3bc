/*
 * Orders AppEntry objects by dataSize, largest first, and falls back to label order from the
 * default locale's Collator when sizes are equal.
 */
package com.baidu.rom.flash.lightrom;

import java.text.Collator;
import java.util.Comparator;

final class DataSizeComparator implements Comparator {
	private final Collator collator = Collator.getInstance();

	/**
	 * Example: dataSize 0 on both sides leaves the order to the labels.
	 */
	public int compareByDataSize(AppEntry e1, AppEntry e2) {
		if (e1.dataSize < e2.dataSize)
			return 1;
		if (e1.dataSize > e2.dataSize) {
			return -1;
		}
		return this.collator.compare(e1.label, e2.label);
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareByDataSize((AppEntry) object1, (AppEntry) object2);
	}
}
