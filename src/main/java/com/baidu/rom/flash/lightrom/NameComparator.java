/*
 * Orders AppEntry objects by label with the default locale's Collator; rebuildList sorts every
 * list with it.
 */
package com.baidu.rom.flash.lightrom;

import java.text.Collator;
import java.util.Comparator;

final class NameComparator implements Comparator {
	private final Collator collator = Collator.getInstance();

	public int compareByName(AppEntry e1, AppEntry e2) {

		return this.collator.compare(e1.label, e2.label);
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareByName((AppEntry) object1, (AppEntry) object2);
	}
}
