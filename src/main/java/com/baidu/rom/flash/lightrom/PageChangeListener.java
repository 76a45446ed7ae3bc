/*
 * Receives the ViewPager scroll and selection events that ApplicationsPagesAdapter forwards when a
 * listener is set.
 */
package com.baidu.rom.flash.lightrom;

public interface PageChangeListener {
	void onPageScrollStateChanged(int state);
	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
	void onPageSelected(int position);
}
