/*
 * Holds one file row's display strings (name, size, time), a key and a checked flag. The list
 * adapters read the strings and the flag, and PackageListAdapter and RadioCheckedListener also set
 * the flag.
 */
package com.baidu.rom.flash.widget;

public class FileItem {
	private String name;
	private String size;
	private String key;
	private String time;
	private boolean checked = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getKey() {
		return key;
	}

}
