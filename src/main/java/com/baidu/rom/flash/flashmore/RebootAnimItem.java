package com.baidu.rom.flash.flashmore;

/**
 * One boot animation of the reboot-animation config, as FlashMoreManager parses it; filePath is
 * where its downloaded zip lies.
 */
public class RebootAnimItem {
    public int id;
    public String icon;
    public String summary;
    public String title;
    public String url;
    public String resolution;
    public String[] banners;
    public String fileName;
    public String filePath;
}
