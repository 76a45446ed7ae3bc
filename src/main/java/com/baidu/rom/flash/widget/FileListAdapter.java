/*
 * Adapts a list of FileItem objects to a list view, with one row per item that shows the item's
 * name and is built from the platform's simple_list_item_1 layout. A new row has its TextView
 * found once and kept in a TextViewHolder stored as the row's tag; a recycled row takes that
 * holder back from its tag.
 */
package com.baidu.rom.flash.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Folder list of ChangeDirActivity: one text row per FileItem, showing its name.
 */
public class FileListAdapter extends BaseAdapter {
	private ArrayList<FileItem> items;
	private LayoutInflater inflater;

	public FileListAdapter(Context context, ArrayList<FileItem> data) {
		this.items = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextViewHolder holder;
		if (convertView == null) {
			holder = new TextViewHolder(this);
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (TextViewHolder) convertView.getTag();
		}
		holder.textView.setText(items.get(position).getName());
		return convertView;
	}
}
