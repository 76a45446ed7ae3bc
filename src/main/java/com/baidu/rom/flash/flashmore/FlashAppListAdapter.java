/*
 * Binds the FlashApp screen's items, which are AppInfo entries, to list rows and opens the detail
 * screen when a row is tapped. Each row is inflated once, and its child views are cached in a
 * FlashAppViewHolder stored as the view's tag, so recycled rows skip the lookups. Because rows are
 * reused, every bind resets the icon and badge visibility for the current item.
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

class FlashAppListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    final FlashApp app;

    public FlashAppListAdapter(FlashApp app) {
        this.app = app;
    }

    @Override
    public int getCount() {
        // A null items list counts as empty.
        return app.items == null ? 0 : app.items.size();
    }

    @Override
    public Object getItem(int position) {
        return app.items == null ? null : app.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlashAppViewHolder holder;
        if (convertView == null) {
            convertView = app.inflater.inflate(R.layout.flashmore_item, null);
            holder = new FlashAppViewHolder(app);

            holder.title = (TextView) convertView
                    .findViewById(R.id.flashmore_title);
            holder.subtitle = (TextView) convertView
                    .findViewById(R.id.flashmore_subtitle);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.flashmore_icon);
            holder.badge = (ImageView) convertView
                    .findViewById(R.id.recommand);
            convertView.setTag(holder);
        } else {
            holder = (FlashAppViewHolder) convertView.getTag();
        }
        // Items must be AppInfo, or this cast throws.
        AppInfo info = (AppInfo)getItem(position);
        if (TextUtils.isEmpty(info.iconUrl)) {
            // INVISIBLE, unlike GONE, keeps the icon's space, so the text lines up with the rows
            // that do have icons.
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            app.imageLoader.display(info.iconUrl, holder.icon);
        }
        holder.title.setText(info.title);
        holder.subtitle.setText(info.description);

        if (info.recommended) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The id and title are sent as extras under fixed key strings, which the started activity
        // has to read with the same keys.
        AppInfo item = (AppInfo) getItem(position);
        Intent i = new Intent(app, AppSpecActivity.class);
        i.putExtra("intent_extra_flashmore_appid", item.id);
        i.putExtra("intent_extra_activity_title", item.title);
        app.startActivity(i);
    }

}
