package com.baidu.rom.flash.ads;

/**
 * One banner entry, built from the url_i, size_i and isDownload_i values for its index.
 */
public class BannerAdItem {
	private final AdsConfig owner;
	
	public String url;
	public String size;
	public boolean downloaded;
	
	public BannerAdItem(AdsConfig owner, String url, String size, boolean downloaded) {
		this.owner = owner;
		this.url = url;
		this.size = size;
		this.downloaded = downloaded;
	}
}
