/*
 * Handler bound to the looper of the thread that created it, which receives a decoded Bitmap from
 * ImageLoadTask. It applies the bitmap only if viewUrls still maps the view to this handler's url,
 * so a view rebound to another image during the load keeps the newer one.
 */
package com.baidu.rom.flash.appdownload;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageHandler extends Handler {
    final ImageView imageView;
    final ImageLoader loader;
    final String url;

    ImageHandler(ImageLoader imageLoader, ImageView imageView, String url) {
        this.loader = imageLoader;
        this.imageView = imageView;
        this.url = url;
    }

    @Override
    public void handleMessage(Message message) {
        // Only apply the bitmap if the view is still bound to this URL
        String boundUrl = (String) ImageLoader.viewUrls.get(this.imageView);
        if (boundUrl != null && boundUrl.equals(this.url)) {
            Bitmap bitmap = (Bitmap) message.obj;
            // A failed load leaves whatever image the view already shows.
            if (bitmap != null) {
                this.imageView.setImageBitmap(bitmap);
            }
        }
    }
}
