/*
 * Loads images for ImageViews through three tiers: an in-memory map of soft references shared by
 * all instances, a cache directory of downloaded files, and a five-thread pool for misses.
 * showImage first records in viewUrls which URL the view now wants. It then tries memory, then the
 * disk file, and otherwise shows a default bitmap and queues an ImageLoadTask; that task's
 * ImageHandler checks viewUrls before applying its result. loadFromFile and showImage derive the
 * cache file name from the URL in the same way, and both must stay in step for disk hits to be
 * found.
 */
package com.baidu.rom.flash.appdownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    // pool threads fill it while the UI thread reads it
    private static Map bitmapCache = Collections.synchronizedMap(new HashMap());
    /**
     * Shared by all instances: at most five loads run at once, and the rest wait in the queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Weak keys let a discarded view be collected. Each view maps to the last URL passed to
     * showImage.
     */
    static Map viewUrls = Collections.synchronizedMap(new WeakHashMap());
    private Bitmap placeholder;
    private String cacheDir;

    public ImageLoader(Bitmap placeholderBitmap, String cacheDirectory) {
        this.placeholder = placeholderBitmap;
        this.cacheDir = cacheDirectory;
    }

    /**
     * Scales only when both width and height are positive; display passes 0 and 0, so its images
     * keep their decoded size. An exception skips the cache put and returns whatever bitmap was
     * produced before it.
     */
    Bitmap decodeAndCache(String url, Context context, int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = loadFromFile(context, url);
            if (width > 0 && height > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            bitmapCache.put(url, new SoftReference(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Downloads the file into cacheDir if it is missing, then decodes it. Returns null if the file
     * still does not exist or cannot be opened.
     */
    Bitmap loadFromFile(Context context, String url) {
        Bitmap bitmap = null;
        String urlFileName = url.substring(url.lastIndexOf("/") + 1);
        if (url.length() > 50) {
            urlFileName = url.substring(url.length() - 20);
        }
        File cacheFile = new File(this.cacheDir, urlFileName);
        if (!cacheFile.exists()) {
            // The download result is not checked here. A missing file then raises
            // FileNotFoundException below, and the method returns null.
            HttpUtil.downloadFile(url, this.cacheDir, urlFileName);
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cacheFile);
            bitmap = BitmapFactory.decodeStream(fis);
            if (fis == null) {
                return bitmap;
            }
            try {
                fis.close();
                return bitmap;
            } catch (IOException e2) {
                return bitmap;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (fis == null) {
                return null;
            }
            try {
                fis.close();
                return null;
            } catch (IOException e3) {
                return bitmap;
            }
        } catch (Throwable th) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e4) {
                }
            }
            throw th;
        }
    }

    /**
     * Returns null both when there is no entry and when the soft reference has been cleared.
     */
    public Bitmap getCachedBitmap(String url) {
        return bitmapCache.containsKey(url) ? (Bitmap) ((SoftReference) bitmapCache.get(url)).get() : null;
    }

    /**
     * Uses the loader's own placeholder and no scaling.
     */
    public void display(String url, ImageView imageView) {
        showImage(url, imageView, this.placeholder, 0, 0);
    }

    public void loadAsync(String url, ImageView imageView, int width, int height) {
        // The handler is created on the calling thread and binds to that thread's looper, so this
        // must be called from a thread with a Looper, normally the UI thread.
        ImageHandler handler = new ImageHandler(this, imageView, url);
        executor.execute(new ImageLoadTask(this, url, imageView, width, height, handler));
    }

    public void showImage(String url, ImageView imageView, Bitmap defaultIcon, int width, int height) {
        // Recorded before any lookup, so a pending load for an earlier URL on this view is dropped
        // by ImageHandler when it finishes.
        viewUrls.put(imageView, url);
        Bitmap img = getCachedBitmap(url);
        if (img != null) {
            imageView.setImageBitmap(img);
        } else {
            // Must produce the same name as loadFromFile, or a file that is already downloaded is
            // never found here.
            String urlFileName = url.substring(url.lastIndexOf("/") + 1);
            if (url.length() > 50) {
                urlFileName = url.substring(url.length() - 20);
            }
            String cacheFileName = this.cacheDir + File.separator + urlFileName;
            if (new File(cacheFileName).exists()) {
                // A disk hit is decoded at once on the calling thread and is not scaled, even when
                // width and height are given.
                Bitmap bitmap = BitmapFactory.decodeFile(cacheFileName);
                imageView.setImageBitmap(bitmap);
                bitmapCache.put(url, new SoftReference(bitmap));
                return;
            }
            // The default icon stays until the async result arrives, and stays for good if that
            // load returns null.
            imageView.setImageBitmap(defaultIcon);
            loadAsync(url, imageView, width, height);
        }
    }
}
