package com.smart.mobile.lin.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * Process-wide store of the keypad bitmaps, by key.
 */
public final class BitmapCache {
    private static BitmapCache instance;

    private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    private BitmapCache() {
    }

    /**
     * Only creation is synchronized. get and put take no lock.
     */
    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        return bitmaps.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    /**
     * The shape image resId scaled to width x height, decoded once and then served from the cache
     * under key until it is recycled.
     */
    public Bitmap getMaskBitmap(String key, Context context, int width, int height, int resId) {
        Bitmap mask = bitmaps.get(key);
        // A recycled bitmap left in the map is replaced by a fresh decode.
        if (mask == null || mask.isRecycled()) {
            Bitmap shape = BitmapFactory.decodeResource(context.getResources(), resId);
            // The key alone identifies the entry. A later call with the same key but another size
            // gets the cached bitmap at its first size.
            mask = Bitmap.createScaledBitmap(shape, width, height, true);
            bitmaps.put(key, mask);
        }
        return mask;
    }
}
