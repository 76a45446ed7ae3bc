/*
 * Holds fixed lists of package names and data directories as public static arrays. Callers share
 * the same array objects, so writing into one changes it for every user.
 */
package com.baidu.rom.flash.lightrom.b;

public class PackageLists {

    public static final String[] systemPackages = {"android", "com.baidu.bsf.service", "com.baidu.bsf.system", "com.baidu.launcher", "com.baidu.home2"};
    public static final String[] dataPaths = {"/data/media", "/data/share", "/data/app"};
    public static final String[] easyRootPackages = {"com.baidu.easyroot", "com.baidu.rom.flash", "com.baiyi_mobile.easyroot", "com.dianxinos.superuser"};
    public static final String[] browserPackages = {"com.baidu.browser.apps"};
    /**
     * Both launcher names also appear in systemPackages.
     */
    public static final String[] launcherPackages = {"com.baidu.launcher", "com.baidu.home2"};

    /**
     * No name here appears in easyRootPackages.
     */
    public static final String[] rootManagerPackages = {
        "com.zhiqupk.root",
        "com.qihoo.permroot",
        "hh.root",
        "com.mgyun.shua.su",
        "com.kingroot.kinguser",
        "com.qihoo.permmgr",
        "eu.chainfire.supersu",
        "com.koushikdutta.superuser",
        "com.noshufou.android.su",
        "com.bym.bingoroot"
    };

}
