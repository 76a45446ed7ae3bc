package com.baidu.rom.flash.ads;

import java.util.ArrayList;

/**
 * the banner advertisements configure
 */
class BannerAdsConfig {
	private final AdsConfig owner;
	
	ArrayList items;
	/**
	 * Set from the stored "number" before items are added. It is not kept in step with the size of
	 * items.
	 */
	int count;
	boolean enabled;
	
	public BannerAdsConfig(AdsConfig owner) {
		this.owner = owner;
		this.items = new ArrayList();
		this.count = 0;
		this.enabled = false;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int value) {
		count = value;
	}
	
	public void addItem(String url, String size, boolean downloaded) {
		BannerAdItem item = new BannerAdItem(owner, url, size, downloaded);
		this.items.add(item);
	}
}
