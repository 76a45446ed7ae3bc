/*
 * Grid adapter over a list of FlashItem entries: each cell shows the item's title and a bundled
 * icon resource, and the cell's button launches the item. Cells are inflated from
 * flashmore_grid_item once, and their views are cached in a FlashGridViewHolder stored as the tag.
 * The constructor also gets the FlashMoreManager singleton through the application context and
 * builds an ImageLoader from a default drawable and the manager's icon cache directory.
 */
package com.baidu.rom.flash.flashmore;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.appdownload.ImageLoader;

import java.util.ArrayList;

public class FlashGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    Context context;

    /**
     * Untyped list; every element must be a FlashItem, since getView casts it.
     */
    private ArrayList items;

    private FlashMoreManager dataManager;

    private ImageLoader imageLoader;

    public FlashGridAdapter(Activity context, ArrayList data) {
        this.context = context;
        this.items = data;

        inflater = LayoutInflater.from(this.context);
        dataManager = FlashMoreManager
                .getInstance(context.getApplicationContext());

        imageLoader = new ImageLoader(
                BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_flash_baidurom),
                dataManager.getAppIconCacheDir());

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is never asked for a position.
        return items == null ? 0 : items.size();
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
        FlashGridViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.flashmore_grid_item, null);
            holder = new FlashGridViewHolder(this);
            holder.itemButton = convertView.findViewById(R.id.flashmore_item_btn);
            holder.title = (TextView) convertView
                    .findViewById(R.id.flashmore_title);
            holder.subtitle = (TextView) convertView
                    .findViewById(R.id.flashmore_subtitle);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.flashmore_icon);
            convertView.setTag(holder);
        } else {
            holder = (FlashGridViewHolder) convertView.getTag();
        }
        FlashItem item = (FlashItem) getItem(position);
        holder.title.setText(item.title);
        // The icon comes from a local resource id, not from a URL.
        holder.icon.setImageResource(item.iconRes);
        // A fresh listener is set on each bind, so a recycled cell's button launches its current
        // item and not the one it showed before.
        holder.itemButton.setOnClickListener(new FlashGridItemClickListener(this, item));
        return convertView;
    }

}
