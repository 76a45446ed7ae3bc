package com.baidu.rom.flash.ads;

/**
 * the welcome page configure
 */
class WelcomePageConfig {
	
	private final AdsConfig owner;
	
	public String url;
	public String size;
	/**
	 * Boxed Booleans. AdsConfig creates them as false and then fills them from preferences, so
	 * they are never null there.
	 */
	public Boolean downloaded;
	public Boolean enabled;
	
	public WelcomePageConfig(AdsConfig owner, 
			String url, String size, Boolean downloaded, Boolean enabled) {
		this.owner = owner;
		this.url = url;
		this.size = size;
		this.downloaded = downloaded;
		this.enabled = enabled;
	}
}
