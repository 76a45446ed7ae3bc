/*
 * Chooses which applications a ManageAppsPage lists: system, user or all.
 */
package com.baidu.rom.flash.lightrom.ui;

public enum ListType {
	TYPE_SYS,
	TYPE_USER,
	TYPE_ALL;
}
