/*
 * Loads bitmaps from local file paths or http URLs into ImageViews, scaled toward a requested
 * size, through a shared memory cache and a disk cache. Keyed instances come from from() on the
 * main thread, and each display call becomes an ImageRef keyed by its view's hashCode and queued.
 * Two queues each feed at most one worker thread. The load stage checks the caches and decodes
 * local files, and it moves a remote miss to the download stage, which fetches and decodes the
 * bytes. Each worker reports through a Handler, which sets the bitmap, fires the static callback,
 * clears its stage flag and starts the next requests.
 */
package imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * 图片加载类
 */
public class ImageManager {

    /**
     * Instances by key; each is created lazily in from() and dropped by stop() or stopAll().
     */
    private static HashMap<String, ImageManager> imageManagerHashMap = new HashMap<String, ImageManager>();
    private static String DefaultName = "default";//默认key
    /**
     * Static, so one callback serves every instance; stopAll() clears it.
     */
    private static ImageManagerCallback callback;//回调
    private Context context;//应用上下文

    /**
     * Shared singleton, so every keyed instance reads and writes the same in-memory bitmaps.
     */
    private ImageMemoryCache mMemoryCache;//内存缓存
    private ImageDiskLruCache mDiskCache;//磁盘缓存
    private String DISK_CACHE_SUBDIR = "thumbnails";
    /**
     * Screen density, used in run() to make the decoder scale a sampled image down to the target
     * width.
     */
    private int densityDpi;
    /**
     * Multiplies the requested width and height in ImageRef; for example, 0.5 turns a 300 by 200
     * request into 150 by 100.
     */
    private float imgQuality = 1f;//默认图片缩放质量
    private boolean imgCleanBg = false;//默认是否清除背景色
    private boolean imgCache = true;//默认是否存入缓存
    private int imgBgColor = 0;//默认背景色
    private Bitmap.Config imgColor = Bitmap.Config.ARGB_8888;

    /**
     * Live requests keyed by the ImageView's hashCode, so each view has at most one pending
     * ImageRef; the queues below hold only keys, and a key whose entry is gone is discarded when
     * dequeued.
     */
    private SparseArray<ImageRef> imageQueueHashMap = new SparseArray<ImageRef>();//图片任务
    private Queue<Integer> imageQueue = new LinkedList<Integer>();//图片队列
    private Queue<Integer> imageQueueDownload = new LinkedList<Integer>();//下载队列
    /**
     * True while a load-stage thread runs; the Handler clears it when that thread reports.
     */
    private boolean queueMark = false;//加载队列锁
    /**
     * Same for the download stage, so at most one download runs at a time, alongside at most one
     * load.
     */
    private boolean queueDownloadMark = false;//下载队列锁

    private ImageManager(Context context) {
        // Keeps the application context, so the static map holds no reference to the caller's
        // context.
        this.context = context.getApplicationContext();
        mMemoryCache = ImageMemoryCache.getInstance();
        // Each instance opens its own disk cache handle on the same subdirectory.
        mDiskCache = ImageDiskLruCache.openCache(this.context, DISK_CACHE_SUBDIR, null);
        densityDpi = this.context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 调用实例
     */
    public static ImageManager from(Context context) {
        return from(context, DefaultName);
    }

    /**
     * Throws unless called on the main looper; it creates one instance per key on first use and
     * returns that same one afterwards.
     */
    public static ImageManager from(Context context, String key) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }
        if (imageManagerHashMap.get(key) == null) {
            imageManagerHashMap.put(key, new ImageManager(context));
        }
        return imageManagerHashMap.get(key);
    }

    /**
     * 关闭实例
     */
    public static void stop() {
        stop(DefaultName);
    }

    public static void stop(String key) {
        if (imageManagerHashMap.get(key) != null) {
            // Cancels running tasks and empties the queues before the instance leaves the map, so
            // threads already started see their cancel flag.
            imageManagerHashMap.get(key)._stop();
            imageManagerHashMap.remove(key);
        }
    }

    public static void stopAll() {
        Set<Map.Entry<String, ImageManager>> entries = imageManagerHashMap.entrySet();
        for (Map.Entry<String, ImageManager> entry : entries) {
            // Each instance is stopped before the map is cleared, and the shared callback is
            // dropped too, so later loads report to no one.
            entry.getValue()._stop();
        }
        imageManagerHashMap.clear();
        callback = null;
    }

    /**
     * Only sets the cancel flags; started threads still post to their Handlers, where
     * checkCancel() keeps them from setting a bitmap.
     */
    private synchronized void _stop() {
        imageQueue.clear();
        imageQueueDownload.clear();
        for (int i = 0, l = imageQueueHashMap.size(); i < l; i++) {
            ImageRef imageRef = imageQueueHashMap.valueAt(i);
            if (imageRef.task != null) {
                imageRef.task.setCancel();
            }
        }
        imageQueueHashMap.clear();
    }

    /**
     * 图片加载相关
     */
    public void setImgQuality(float imgQuality) {
        this.imgQuality = imgQuality;
    }

    public void setImgColor(Bitmap.Config imgColor) {
        this.imgColor = imgColor;
    }

    public static void setCallback(ImageManagerCallback callbackImg) {
        callback = callbackImg;
    }

    /**
     * Skips the memory and disk lookups for this request; run() still writes its result into the
     * caches.
     */
    public void displayImageNoCache(ImageView imageView, String url, int width, int height) {
        displayImage(imageView, url, width, height, imgQuality, imgCleanBg, false, imgBgColor);
    }

    public void displayImageColor(ImageView imageView, String url, int width, int height, int bgColor) {
        displayImage(imageView, url, width, height, imgQuality, imgCleanBg, imgCache, bgColor);
    }

    public void displayImage(ImageView imageView, String url, int width, int height) {
        displayImage(imageView, url, width, height, imgQuality);
    }

    public void displayImage(ImageView imageView, String url, int width, int height, boolean cleanBg) {
        displayImage(imageView, url, width, height, imgQuality, cleanBg, imgCache, imgBgColor);
    }

    public void displayImage(ImageView imageView, String url, int width, int height, float imgQuality) {
        displayImage(imageView, url, width, height, imgQuality, imgCleanBg, imgCache, imgBgColor);
    }

    /**
     * A null view, a null or empty url, or a non-positive width or height is ignored, with no
     * callback.
     */
    public void displayImage(ImageView imageView, String url, int width, int height, float imgQuality, boolean cleanBg, boolean cache, int bgColor) {
        if (imageView == null || url == null || url.equals("")) return;
        if (width <= 0 || height <= 0) return;
        ImageRef imgRef = new ImageRef(imageView, url, width, height, imgQuality, cleanBg, cache, bgColor);
        queueImage(imgRef);
    }

    /**
     * 图片队列
     */
    private void queueImage(ImageRef newImage) {
        // Enqueues the request, then tries to start a load; sendRequest returns at once if a load
        // thread is already running.
        addQueue(newImage);
        sendRequest();
    }

    /**
     * A second request for the same view and the same URL is dropped, since the first one will
     * fill that view. A different URL for that view cancels the old task, replaces the entry and
     * queues the key again.
     */
    private synchronized void addQueue(ImageRef newImage) {
        ImageRef existImage = imageQueueHashMap.get(newImage.imgHashCode);
        if (existImage != null) {
            if (existImage.url.contentEquals(newImage.url)) {
                return;
            } else {
                if (existImage.task != null) {
                    existImage.task.setCancel();
                }
                imageQueueHashMap.remove(newImage.imgHashCode);
            }
        }
        imageQueueHashMap.put(newImage.imgHashCode, newImage);
        imageQueue.add(newImage.imgHashCode);
    }

    /**
     * Called by a load thread after a cache miss on a remote URL. It clears task so
     * sendRequestDownload can start a new thread, and it sets state 2 so sendRequest skips this
     * entry. If the entry was removed meanwhile, nothing is queued.
     */
    private synchronized void addQueueDownload(int imgHashCode) {
        ImageRef imageRef = imageQueueHashMap.get(imgHashCode);
        if (imageRef != null) {
            imageRef.task = null;
            imageRef.state = 2;
            imageQueueDownload.add(imgHashCode);
        }
    }

    /**
     * Removes the entry only if it is still the same ImageRef object (ImageRef does not override
     * hashCode), so a finished task cannot drop a newer request that replaced it for the same
     * view.
     */
    private synchronized void removeImageQueueHashMap(ImageRef newImage) {
        ImageRef existImage = imageQueueHashMap.get(newImage.imgHashCode);
        if (existImage != null) {
            if (existImage.hashCode() == newImage.hashCode()) {
                imageQueueHashMap.remove(newImage.imgHashCode);
            }
        }
    }

    /**
     * Dequeues keys until one has a live entry, discarding the keys of removed views. An entry
     * already moved to download (state 2) releases the flag and tries the next key. If no live
     * entry is found, the recursion runs once more on the now empty queue and returns.
     */
    private synchronized void sendRequest() {
        if (queueMark) return;
        if (imageQueue.size() <= 0) return;
        ImageRef curImageRef = null;
        for (int i = 0, l = imageQueue.size(); i < l; i++) {
            int imgHashCode = imageQueue.remove();
            curImageRef = imageQueueHashMap.get(imgHashCode);
            if (curImageRef != null) break;
        }
        queueMark = true;
        if (curImageRef != null) {
            if (curImageRef.state == 1 && curImageRef.task == null) {
                curImageRef.task = new ImageLoaderThread(1, curImageRef);
                curImageRef.task.start();
            } else if (curImageRef.state == 2) {
                queueMark = false;
                sendRequest();
            }
        } else {
            queueMark = false;
            sendRequest();
        }
    }

    /**
     * Mirror of sendRequest for the download stage: it starts a state-2 thread only for an entry
     * in state 2 with no task, and it skips entries still in state 1.
     */
    private synchronized void sendRequestDownload() {
        if (queueDownloadMark) return;
        if (imageQueueDownload.size() <= 0) return;
        ImageRef curImageRef = null;
        for (int i = 0, l = imageQueueDownload.size(); i < l; i++) {
            int imgHashCode = imageQueueDownload.remove();
            curImageRef = imageQueueHashMap.get(imgHashCode);
            if (curImageRef != null) break;
        }
        queueDownloadMark = true;
        if (curImageRef != null) {
            if (curImageRef.state == 2 && curImageRef.task == null) {
                curImageRef.task = new ImageLoaderThread(2, curImageRef);
                curImageRef.task.start();
            } else if (curImageRef.state == 1) {
                queueDownloadMark = false;
                sendRequestDownload();
            }
        } else {
            queueDownloadMark = false;
            sendRequestDownload();
        }
    }

    /**
     * Takes the view's hashCode, the same value the callback receives; it cancels the task and
     * drops the entry, so any queued key for it is discarded later.
     */
    public synchronized void removeImage(int imgHashCode) {
        ImageRef imageRef = imageQueueHashMap.get(imgHashCode);
        if (imageRef != null) {
            if (imageRef.task != null) {
                imageRef.task.setCancel();
            }
            imageQueueHashMap.remove(imgHashCode);
        }
    }

    /**
     * 获取MD5
     */
    private static String Md5(String s) {
        if (s == null || s.equals("")) {
            return s;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            char[] tempArr = new char[16];
            tempArr[0] = '0';
            tempArr[1] = '1';
            tempArr[2] = '2';
            tempArr[3] = '3';
            tempArr[4] = '4';
            tempArr[5] = '5';
            tempArr[6] = '6';
            tempArr[7] = '7';
            tempArr[8] = '8';
            tempArr[9] = '9';
            tempArr[10] = 'a';
            tempArr[11] = 'b';
            tempArr[12] = 'c';
            tempArr[13] = 'd';
            tempArr[14] = 'e';
            tempArr[15] = 'f';
            byte[] byteArr = digest.digest(s.getBytes("UTF8"));
            StringBuffer resStr = new StringBuffer();
            for (int i = 0; i < byteArr.length; i++) {
                resStr.append(tempArr[(byteArr[i] & 0xFF) / 16]);
                resStr.append(tempArr[(byteArr[i] & 0xFF) % 16]);
            }
            return resStr.toString();
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * 获取缩略图
     */
    public String getThumbImgUrl(String url, int width, int height) {
        if (url.contentEquals("")) {
            return "";
        }
        String[] urlList = url.split("/");
        String prefix = "";
        String paName = urlList[urlList.length - 1];
        if (width != 0) {
            prefix = "w" + width;
        }
        if (height != 0) {
            prefix = "h" + height;
        }
        if (prefix != "") {
            return url.replace("upload", "upload_t").replace(paName, prefix + "-" + paName);
        } else {
            return url;
        }
    }

    /**
     * 填充背景色
     */
    public static Bitmap drawBg4Bitmap(Bitmap bitmap, int bgColor) {
        Paint paint = new Paint();
        paint.setColor(bgColor);
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmapConfig);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return newBitmap;
    }

    /**
     * 图片数据类
     */
    private class ImageRef {
        WeakReference<ImageView> imageView;
        ImageLoaderThread task;

        String url = "";
        int width = 0;
        int height = 0;
        /**
         * The view's hashCode, used as the key in imageQueueHashMap and in both queues.
         */
        int imgHashCode = 0;
        boolean isLocal = false;
        boolean cleanBg = false;
        boolean cache = true;
        int color = 0;
        String fileType = "jpg";
        /**
         * 1 while in the load stage, 2 once moved to the download queue.
         */
        int state = 1;//状态1加载2下载
        String cacheKey = "";

        ImageRef(ImageView imageView, String url, int width, int height, float imgQuality, boolean cleanBg, boolean cache, int color) {
            // Any URL not starting with "http" is read as a file path.
            if (!url.startsWith("http")) {
                this.isLocal = true;
            }
            this.imageView = new WeakReference<>(imageView);
            this.imgHashCode = imageView.hashCode();
            this.url = url;

            // Scaled by quality and kept at least 1, so the scale ratios in run() stay finite.
            this.width = Math.max(1, (int) (width * imgQuality));
            this.height = Math.max(1, (int) (height * imgQuality));
            // The key combines the URL and the scaled size, so one URL shown at two sizes is
            // cached twice.
            this.cacheKey = getCacheKey(url, this.width, this.height);

            this.cleanBg = cleanBg;
            this.cache = cache;
            this.color = color;

            // Takes the extension after the last dot, e.g. ".../a.png" gives "png", for the disk
            // cache; without such a dot it stays "jpg".
            int typeStart = url.lastIndexOf(".");
            if (typeStart > 0) {
                this.fileType = url.substring(typeStart).replace(".", "");
            }
        }

        public ImageView getImageView() {
            return imageView.get();
        }

        public boolean isImageViewUseful() {
            return getImageView() != null;
        }

        public void setImageBitmap(Bitmap bitmap) {
            if (isImageViewUseful()) {
                if (this.cleanBg) {
                    getImageView().setBackgroundResource(0);
                }
                getImageView().setImageBitmap(bitmap);
            }
        }

        /**
         * Width and height are at least 1 here, so the size is always appended: ".../a.jpg" at 150
         * by 100 hashes ".../a.jpg150100".
         */
        private String getCacheKey(String url, int width, int height) {
            String cacheKey = url;
            if (width != 0 && height != 0) {
                cacheKey = url + width + height;
            }
            return Md5(cacheKey);
        }
    }

    /**
     * 多线程加载
     */
    private class ImageLoaderThread extends Thread {
        /**
         * Volatile, because setCancel runs on another thread while run() polls the flag.
         */
        private volatile boolean cancelMark = false;//强制取消标记
        private Bitmap bitmap = null;//图片对象
        private int state = 1;//状态1加载2下载
        private ImageRef imageRef = null;//图片数据
        private ImageHttp http = null;//下载接口
        private Handler mHandler;

        /**
         * The Handler is built here, on the thread that creates the loader, so messages are
         * handled on that thread rather than on the worker.
         */
        public ImageLoaderThread(int state, ImageRef imageRef) {
            this.state = state;
            this.imageRef = imageRef;
            setHandler();
        }

        /**
         * Copies http into a local first because run() sets the field to null after the download.
         */
        public void setCancel() {
            this.cancelMark = true;
            ImageHttp http = this.http;
            if (http != null) {
                http.cancel();
            }
        }

        @Override
        public void run() {
            String url = this.imageRef.url;
            String cacheKey = this.imageRef.cacheKey;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inScaled = true;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // The first decode calls only read outWidth and outHeight; the flag is turned off
            // before the real decode.
            options.inJustDecodeBounds = true;
            options.inTempStorage = new byte[128 * 1024];
            options.inPreferredConfig = imgColor;
            if (this.imageRef.cache) {
                bitmap = mMemoryCache.get(cacheKey);
                if (bitmap != null) {
                    mHandler.obtainMessage(1).sendToTarget();
                    return;
                }
            }
            if (checkCancel()) {
                mHandler.obtainMessage(0).sendToTarget();
                return;
            }

            if (this.imageRef.isLocal) {
                //读取本地图片
                BitmapFactory.decodeFile(this.imageRef.url, options);
                int width = options.outWidth;
                int height = options.outHeight;
                if (width <= 0 || height <= 0) {
                    mHandler.obtainMessage(0).sendToTarget();
                    return;
                }
                // The scale is the larger rounded ratio: a 1000 by 800 file for a 200 by 200
                // target gives 5 and 4, so inSampleSize is 5, and a second bounds pass reads the
                // sampled size.
                int widthScale = Math.round((float) width / this.imageRef.width);
                int heightScale = Math.round((float) height / this.imageRef.height);
                int scale = widthScale < heightScale ? heightScale : widthScale;
                if (scale > 1) {
                    options.inSampleSize = scale;
                    BitmapFactory.decodeFile(this.imageRef.url, options);
                    width = options.outWidth;
                    height = options.outHeight;
                }
                // If the sampled width still exceeds the target, density scaling shrinks it
                // (inScaled is on). Width 250, target 200 and densityDpi 480 give 250*480/200 =
                // 600, so the decoder scales by 480/600 down to 200 pixels.
                if (width > this.imageRef.width && densityDpi > 0) {
                    int screenWidth = width * densityDpi / this.imageRef.width;
                    if (screenWidth - densityDpi > 0) {
                        options.inDensity = screenWidth;
                        options.inTargetDensity = densityDpi;
                    }
                }
                if (checkCancel()) {
                    mHandler.obtainMessage(0).sendToTarget();
                    return;
                }
                options.inJustDecodeBounds = false;
                FileInputStream stream = null;
                try {
                    File file = new File(this.imageRef.url);
                    // Decodes through the file descriptor; a failure leaves bitmap null, and the
                    // stream is closed either way.
                    stream = new FileInputStream(file);
                    this.bitmap = BitmapFactory.decodeFileDescriptor(stream.getFD(), null, options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A request cancelled during decoding recycles its bitmap and reports an error
                // instead of caching it.
                if (checkCancel()) {
                    if (this.bitmap != null) {
                        this.bitmap.recycle();
                    }
                    this.bitmap = null;
                    mHandler.obtainMessage(0).sendToTarget();
                    return;
                }
                if (this.bitmap != null) {
                    mMemoryCache.put(cacheKey, this.bitmap);
                }
            } else {
                //读取网络图片
                if (this.imageRef.cache) {
                    // A disk hit is copied into the memory cache and reported at once.
                    this.bitmap = mDiskCache.get(cacheKey);
                    if (this.bitmap != null) {
                        mMemoryCache.put(cacheKey, this.bitmap);
                        mHandler.obtainMessage(1).sendToTarget();
                        return;
                    }
                }

                // The load stage never downloads: it hands the entry to the download queue and
                // posts 2, which frees the load stage for the next request.
                if (state == 1) {
                    addQueueDownload(this.imageRef.imgHashCode);
                    mHandler.obtainMessage(2).sendToTarget();
                    return;
                }
                if (state == 2) {
                    //下载远程图片
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                    if (checkCancel()) {
                        mHandler.obtainMessage(0).sendToTarget();
                        return;
                    }

                    byte[] imageBytes = null;//图片字节流
                    http = new ImageHttp();
                    imageBytes = http.getUrlByteArray(url, imageRef.imageView);
                    http.shutdownHttpClient();
                    http = null;

                    // Cancellation, no data and empty data all end as an error.
                    if (checkCancel() || imageBytes == null || imageBytes.length == 0) {
                        mHandler.obtainMessage(0).sendToTarget();
                        return;
                    }

                    int width = 0;
                    int height = 0;
                    if (imageBytes.length > 0) {
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                        width = options.outWidth;
                        height = options.outHeight;
                        // BitmapFactory reports -1 for these when the bytes cannot be decoded.
                        if (width == -1 || height == -1) {
                            mHandler.obtainMessage(0).sendToTarget();
                            return;
                        }
                        int widthScale = Math.round((float) width / imageRef.width);
                        int heightScale = Math.round((float) height / imageRef.height);
                        int scale = widthScale < heightScale ? heightScale : widthScale;
                        if (scale > 1) {
                            options.inSampleSize = scale;
                            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                            width = options.outWidth;
                            height = options.outHeight;
                        }
                        if (width > this.imageRef.width && densityDpi > 0) {
                            int screenWidth = width * densityDpi / this.imageRef.width;
                            if (screenWidth - densityDpi > 0) {
                                options.inDensity = screenWidth;
                                options.inTargetDensity = densityDpi;
                            }
                        }
                    }
                    if (checkCancel()) {
                        mHandler.obtainMessage(0).sendToTarget();
                        return;
                    }

                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                    imageBytes = null;
                    // The background fill applies only to downloaded images and only for a nonzero
                    // color.
                    if (this.imageRef.color != 0 && this.bitmap != null) {
                        this.bitmap = drawBg4Bitmap(this.bitmap, this.imageRef.color);
                    }
                    if (checkCancel()) {
                        if (this.bitmap != null) {
                            this.bitmap.recycle();
                        }
                        this.bitmap = null;
                        mHandler.obtainMessage(0).sendToTarget();
                        return;
                    }
                    // Stored in both caches under the size-specific key, whatever the cache flag
                    // says; that flag only skips lookups.
                    if (this.bitmap != null) {
                        mMemoryCache.put(cacheKey, this.bitmap);
                        mDiskCache.put(cacheKey, this.bitmap, this.imageRef.fileType);
                    }
                }
            }
            mHandler.obtainMessage(1).sendToTarget();
        }

        private void setHandler() {
            // For every message: 0 reports an error, 1 sets the bitmap unless cancelled and
            // reports success, and 2 does neither. Then it drops references and releases this
            // stage's flag. Only a load-stage thread calls sendRequest again; both stages call
            // sendRequestDownload, so a handoff with 2 starts a download right away.
            this.mHandler = new Handler() {
                public void handleMessage(Message message) {
                    if (message.what == 0) {
                        if (callback != null) {
                            callback.error(imageRef.imgHashCode, imageRef.imageView);
                        }
                        removeImageQueueHashMap(imageRef);
                    }
                    if (message.what == 1) {
                        if (bitmap != null) {
                            if (checkCancel() == false) {
                                imageRef.setImageBitmap(bitmap);
                            }
                        }
                        if (callback != null) {
                            callback.success(imageRef.imgHashCode, imageRef.imageView);
                        }
                        removeImageQueueHashMap(imageRef);
                    }
                    int state = message.what;
                    // Must follow the branches above, which still read bitmap and imageRef.
                    setNull();
                    if (ImageLoaderThread.this.state == 1) {
                        queueMark = false;
                        sendRequest();
                    }
                    if (ImageLoaderThread.this.state == 2) {
                        queueDownloadMark = false;
                    }

                    //加载下载并行
                    sendRequestDownload();
                }
            };
        }

        /**
         * Drops references, so the finished thread object holds no bitmap or view.
         */
        private void setNull() {
            bitmap = null;
            imageRef = null;
            http = null;
        }

        /**
         * True once cancelled or once the view has been collected; calling it after setNull would
         * fail, since imageRef is then null.
         */
        private boolean checkCancel() {
            return (cancelMark || !imageRef.isImageViewUseful());
        }
    }

    /**
     * 回调接口
     */
    public interface ImageManagerCallback {
        /**
         * Called on the Handler's thread with the view's hashCode, the value removeImage accepts,
         * and the weak view reference.
         */
        void success(int imgHashCode, WeakReference<ImageView> imageView);

        void error(int imgHashCode, WeakReference<ImageView> imageView);
    }
}
