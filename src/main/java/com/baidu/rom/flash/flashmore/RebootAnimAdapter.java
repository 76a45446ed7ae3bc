/*
 * List adapter and click listener for the reboot-animation screen. It reads the activity's items
 * list on every call, so notifyDataSetChanged reflects whatever list the activity holds. Rows
 * reuse views through a holder stored in the view tag, and a click opens RebootAnimSpecActivity
 * for the tapped item's id.
 */
package com.baidu.rom.flash.flashmore;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.rom.flash.R;

class RebootAnimAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    final FlashRebootAnimation activity;

    public RebootAnimAdapter(FlashRebootAnimation activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested before items is set.
        return activity.items == null ? 0 : activity.items.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.items == null ? null : activity.items.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlashRebootItemHolder holder = null;
        // A new row is inflated and its child views are looked up once; recycled rows take the
        // stored holder from the tag.
        if (convertView == null) {
            convertView = activity.inflater.inflate(R.layout.flashmore_item, null);
            holder = new FlashRebootItemHolder(activity);
            holder.title = (TextView) convertView.findViewById(R.id.flashmore_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.flashmore_subtitle);
            holder.icon = (ImageView) convertView.findViewById(R.id.flashmore_icon);
            convertView.setTag(holder);
        } else {
            holder = (FlashRebootItemHolder) convertView.getTag();
        }

        RebootAnimItem item = (RebootAnimItem) getItem(position);

        // Both branches set visibility because a recycled row may carry the previous item's state;
        // INVISIBLE keeps the icon's space in the row layout.
        if (TextUtils.isEmpty(item.icon)) {
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            activity.imageLoader.display(item.icon, holder.icon);
        }
        holder.title.setText(item.title);
        holder.subtitle.setText(item.summary);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        RebootAnimItem item = (RebootAnimItem) getItem(position);

        Intent intent = new Intent(activity, RebootAnimSpecActivity.class);
        // The spec screen receives only the item's id, under this extra key.
        intent.putExtra("intent_extra_rebootanim_id", item.id);
        activity.startActivity(intent);
    }

}
