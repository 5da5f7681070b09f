/*
 * In-memory bitmap cache for Volley's ImageLoader, keyed by URL and sized in bytes rather than
 * entry count, so eviction follows total pixel memory.
 */
package com.minonix.pudding.network.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片内存缓存，容量为三屏的图片
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache(Context context) {
        super(getCacheSize(context));
    }

    /**
     * Example: a 1080x1920 screen gives 1080*1920*4*3 = 24,883,200 bytes, about 24 MB.
     */
    private static int getCacheSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 4 bytes per pixel of a full screen, three screens
        return dm.widthPixels * dm.heightPixels * 4 * 3;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // The bytes the bitmap's pixels take, which matches the byte budget from getCacheSize.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
