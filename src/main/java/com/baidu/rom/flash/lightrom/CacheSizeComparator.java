/*
 * Orders AppEntry objects by cacheSize, largest first, with equal sizes ordered by label through
 * the default locale's Collator.
 */
package com.baidu.rom.flash.lightrom;

import java.text.Collator;
import java.util.Comparator;

final class CacheSizeComparator implements Comparator {
	private final Collator collator = Collator.getInstance();

	/**
	 * Example: cacheSize 300 against 100 returns -1, which places 300 before 100.
	 */
	public int compareByCacheSize(AppEntry e1, AppEntry e2) {
		if (e1.cacheSize < e2.cacheSize)
			return 1;
		if (e1.cacheSize > e2.cacheSize) {
			return -1;
		}
		return this.collator.compare(e1.label, e2.label);
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareByCacheSize((AppEntry) object1, (AppEntry) object2);
	}
}
