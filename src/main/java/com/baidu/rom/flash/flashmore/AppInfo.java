package com.baidu.rom.flash.flashmore;

/**
 * One app of the flash-app config, as FlashMoreManager parses it.
 */
public class AppInfo {
    public int id;
    public String packageName;
    public String docId;
    public String iconUrl;
    public String summary;
    public String description;
    public String title;
    public String downloadUrl;
    public boolean recommended;
    public int category;
    public String androidVersion;
    public String[] screenshots;
    public String appName;
}
