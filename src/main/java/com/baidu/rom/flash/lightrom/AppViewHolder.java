/*
 * Keeps a list row's child views and its current AppEntry; getView stores it as the row view's tag
 * so a recycled row skips the view lookups.
 */
package com.baidu.rom.flash.lightrom;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class AppViewHolder {
	public AppEntry entry;
	public TextView nameView;
	public ImageView iconView;
	public CheckBox checkBox;
	public TextView sizeView;
}
