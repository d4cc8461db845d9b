/*
 * Holds recently used bitmaps in an LRU map, shared through a lazily created singleton. Capacity
 * is the larger of 4 MB and a tenth of the heap limit, counted in bitmap bytes.
 */
package imagemanager;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * 图片内存缓存类
 */
public class ImageMemoryCache {

    private static ImageMemoryCache memoryCache = null;

    public static ImageMemoryCache getInstance() {
        if (memoryCache == null) {
            memoryCache = new ImageMemoryCache();
        }
        return memoryCache;
    }

    /**
     * After this call, getInstance builds a new cache; existing holders keep the old one.
     */
    public static void clearInstance1() {
        if (memoryCache != null) {
            memoryCache = null;
        }
    }

    private LruCache<String, Bitmap> lruCache;

    private int cacheSize = 1024 * 1024 * 4;//默认缓存4M

    public ImageMemoryCache() {
        // A 256 MB heap gives 25.6 MB, above the 4 MB floor; a 32 MB heap gives 3.2 MB, so 4 MB
        // stays.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();//获取系统分配给应用的总内存大小
        int inCacheSize = maxMemory / 10;//设置图片内存缓存占程序分配内存的1/10
        if (inCacheSize > cacheSize) {
            cacheSize = inCacheSize;
        }
        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            //按Bitmap的字节数计算缓存大小
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String url) {
        return lruCache.get(url);
    }

    public void put(String key, Bitmap bitmap) {
        // Bitmaps over a fifth of capacity are not cached: at 4 MB, anything above 838,860 bytes
        // is skipped.
        if (bitmap.getByteCount() > (cacheSize / 5)) {
            return;
        }
        lruCache.put(key, bitmap);
    }
}
