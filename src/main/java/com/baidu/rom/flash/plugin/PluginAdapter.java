/*
 * Supplies the plugin list rows. Each row shows a PluginItem's title, subtitle and icon resources
 * and sends taps on its button to ItemClickListener. PluginHandler creates the adapter on the main
 * thread with the list that PluginLoader built. Rows are recycled through a ViewHolder kept in
 * each view's tag.
 */
package com.baidu.rom.flash.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.rom.flash.R;

import java.util.ArrayList;

public class PluginAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    private ArrayList plugins;

    public PluginAdapter(Activity activity, ArrayList plugins) {
        context = activity;
        this.plugins = plugins;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows and does not ask getItem for
        // any position.
        return plugins == null ? 0 : plugins.size();
    }

    @Override
    public Object getItem(int position) {
        return plugins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A fresh row is inflated once and its child views are cached in a ViewHolder. A recycled
        // row gets its holder back from the tag and skips the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.plugin_item,
                    null);
            holder = new ViewHolder(this);

            holder.itemButton = convertView
                    .findViewById(R.id.plugin_item_btn);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.plugin_title);
            holder.subtitleView = (TextView) convertView
                    .findViewById(R.id.plugin_subtitle);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.plugin_icon);

            convertView.setTag(holder);


        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PluginItem item = (PluginItem) getItem(position);
        holder.titleView.setText(item.titleRes);
        holder.subtitleView.setText(item.subtitleRes);
        holder.icon.setImageResource(item.iconRes);
        // The listener is replaced on every bind, so a recycled row launches the item now at its
        // position and not the one it showed before.
        holder.itemButton.setOnClickListener(new ItemClickListener(this, item));

        return convertView;
    }

}
