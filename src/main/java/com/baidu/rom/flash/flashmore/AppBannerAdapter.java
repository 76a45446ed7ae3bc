/*
 * Feeds a gallery of banner images: each position holds one string from the banners array, and
 * getView shows it in an ImageView through the owning activity's imageLoader. The activity's
 * imageLoader must exist before the gallery asks for its first view.
 */
package com.baidu.rom.flash.flashmore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.baidu.rom.flash.R;

class AppBannerAdapter extends BaseAdapter {

    private Context context;

    private String[] banners;

    final AppSpecActivity activity;

    public AppBannerAdapter(AppSpecActivity activity, Context context, String[] banners) {
        super();
        this.activity = activity;
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // The banners array must be non-null; an empty array gives an empty gallery.
        return banners.length;
    }

    @Override
    public Object getItem(int position) {
        return banners[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 如果当前项的View为空
        if (null == convertView) {
            // A plain ImageView is created only when there is no recycled view to reuse.
            convertView = new ImageView(context);
        }

        activity.imageLoader.display((String) getItem(position), (ImageView) convertView);

        ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
        // The size is set again on every bind, from the app_bannner_width and app_bannner_height
        // dimension resources, and FIT_XY stretches the image to fill it.
        convertView.setLayoutParams(new Gallery.LayoutParams(
                context.getResources().getDimensionPixelSize(
                        R.dimen.app_bannner_width),
                context.getResources().getDimensionPixelSize(
                        R.dimen.app_bannner_height)));
        return convertView;

    }

}
