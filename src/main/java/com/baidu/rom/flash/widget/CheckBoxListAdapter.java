/*
 * Backs a list of FileItem rows, each showing a name, size, time and a checkbox. getView inflates
 * a row only when the list offers no recycled view, keeps the row's looked-up views in a
 * CheckBoxItemHolder tag, and on every call copies the item's fields into those views. The
 * checkbox only mirrors the item's checked flag; nothing here writes a user's click back to the
 * item.
 */
package com.baidu.rom.flash.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.rom.flash.R;

import java.util.ArrayList;

/**
 * 自定义CheckBoxListAdapter
 * 
 */
public class CheckBoxListAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept as given, not copied. Each element must be a FileItem, or the
	 * casts in getView fail.
	 */
	private ArrayList items = null;

	private Context context;
	private LayoutInflater inflater;

	public CheckBoxListAdapter(Context context, ArrayList data) {
		this.items = data;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBoxItemHolder holder;
		// Null means there is no row to reuse, so one is inflated and its views are kept in a tag;
		// later reuse then skips findViewById.
		if (convertView == null) {
			holder = new CheckBoxItemHolder(this);
			convertView = inflater.inflate(R.layout.list_item_checkbox, null);

			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
			holder.fileTime = (TextView) convertView.findViewById(R.id.file_time);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

			convertView.setTag(holder);
		} else {
			holder = (CheckBoxItemHolder) convertView.getTag();
		}

		holder.fileName.setText(((FileItem) items.get(position)).getName());
		holder.fileSize.setText(((FileItem) items.get(position)).getSize());
		holder.fileTime.setText(((FileItem) items.get(position)).getTime());
		holder.checkBox.setChecked(((FileItem) items.get(position)).isChecked());
		return convertView;
	}
}
