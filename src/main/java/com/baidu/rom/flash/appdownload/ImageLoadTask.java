/*
 * Runnable executed on ImageLoader's thread pool. It decodes the bitmap for url, downloading it
 * first if needed, scales and caches it, then posts the result to the handler. The result may be
 * null. The handler applies it on its own thread.
 */
package com.baidu.rom.flash.appdownload;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageLoadTask implements Runnable {
    final Handler handler;
    final int height;
    final ImageView imageView;
    final ImageLoader loader;
    final String url;
    final int width;

    ImageLoadTask(ImageLoader imageLoader, String url, ImageView imageView, int width, int height, Handler handler) {
        this.loader = imageLoader;
        this.url = url;
        this.imageView = imageView;
        this.width = width;
        this.height = height;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message message = Message.obtain();
        // The view is only asked for its context here; it is updated later on the handler's
        // thread.
        message.obj = this.loader.decodeAndCache(this.url, this.imageView.getContext(), this.width, this.height);
        this.handler.sendMessage(message);
    }
}
