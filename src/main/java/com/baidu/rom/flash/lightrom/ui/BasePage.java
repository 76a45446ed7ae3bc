/*
 * Base for tab pages: subclasses inflate their layout in show() through inflateLayout, which
 * stores it as rootView, and getView returns it, which is null before show() runs.
 */
package com.baidu.rom.flash.lightrom.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BasePage {
	
	protected Activity activity;
	
	protected View rootView;
	
	public BasePage(Activity activity) {
		this.activity = activity;
	}

	public abstract void show();

	public void inflateLayout(int layoutId) {
		LayoutInflater inflater = activity.getLayoutInflater(); 
		// With a null parent, the layout root's own layout params are not applied.
		rootView = inflater.inflate(layoutId, null); 
	}

	public abstract View createView();

	public abstract void onTabSelected();

	public abstract void onTabDeselected();
	
	public View getView() {
		return rootView;
	}
}
