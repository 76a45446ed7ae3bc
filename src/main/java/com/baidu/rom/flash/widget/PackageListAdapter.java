/*
 * Backs a single-choice list of FileItem rows, each with a radio button. selectedPosition holds
 * the chosen row; each getView checks that row's radio, clears the others, and writes the same
 * flag into each shown FileItem. Each radio gets its position as its view id and a
 * RadioCheckedListener. When the user checks a radio, that listener clears the previously selected
 * radio and moves selectedPosition to the clicked id.
 */
package com.baidu.rom.flash.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.LogUtil;

import java.util.ArrayList;

/**
 * 自定义ListActivity适配器
 * 
 */
public class PackageListAdapter extends BaseAdapter {

	ArrayList items = null;

	Context context;
	private LayoutInflater inflater;

	/**
	 * Starts at 0, so the first row is selected until the user picks another.
	 */
	int selectedPosition = 0;

	public PackageListAdapter(Context context, ArrayList data) {
		this.items = data;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RadioItemHolder holder;
		if (convertView == null) {
			holder = new RadioItemHolder(this);
			convertView = inflater.inflate(R.layout.list_item_radio, null);

			holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
			holder.fileTime = (TextView) convertView.findViewById(R.id.file_time);
			holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio);

			convertView.setTag(holder);
		} else {
			holder = (RadioItemHolder) convertView.getTag();
		}

		// The view id carries the position, which RadioCheckedListener reads back as the new
		// selection and uses to find the previous radio.
		holder.radioButton.setId(position);
		holder.fileName.setText(((FileItem) items.get(position)).getName());
		holder.fileSize.setText(((FileItem) items.get(position)).getSize());
		holder.fileTime.setText(((FileItem) items.get(position)).getTime());
		// A recycled row's old listener must not see the item's flag, which may be stale, as a
		// user's choice.
		holder.radioButton.setOnCheckedChangeListener(null);
		holder.radioButton.setChecked(((FileItem) items.get(position)).isChecked());
		LogUtil.logVerbose("package adapter",""+position+((FileItem) items.get(position)).isChecked());
		// The listener is attached after the item's flag is applied. The selection check below can
		// still fire it when that check changes the radio's state.
		holder.radioButton.setOnCheckedChangeListener(new RadioCheckedListener(this));
		LogUtil.logVerbose("package adapter",position+""+selectedPosition);
		if(position == selectedPosition){
			holder.radioButton.setChecked(true);
			((FileItem) items.get(position)).setChecked(true);
		}else{
			holder.radioButton.setChecked(false);
			((FileItem) items.get(position)).setChecked(false);
		}
		return convertView;

	}
}
