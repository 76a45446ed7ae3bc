/*
 * Single-method callback: implementers run one action when onAction is called.
 */
package com.baidu.rom.flash.ui.common;

public interface ActionCallback
{
	void onAction();
}
