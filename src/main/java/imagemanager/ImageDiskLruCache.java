/*
 * A size-bounded disk store for bitmaps and strings, kept as files in one directory under the
 * app's external cache, or under its internal cache when no external one exists. openCache
 * resolves and creates the directory and returns an instance only if it is a writable directory.
 * Every read and write then maps a key to a file through createFilePath. Entries are pruned only
 * when flushCache is called, which deletes the oldest files by modification time once the item
 * count or total bytes exceed their limits.
 */
package imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;

public class ImageDiskLruCache {
    private static final String CACHE_FILENAME_PREFIX = "cache_";
    /**
     * Upper bound on deletions per flushCache call, so one flush may leave the cache still above
     * its limits.
     */
    private static final int MAX_REMOVALS = 50;
    private static final int maxCacheItemSize = 100; // 快取影像個數上限
    private final File mCacheDir;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, used when openCache is given a null limit.
     */
    private long maxCacheByteSize = 1024*1024*20; // 快取影像總和大小上限(預設為20Mb)
    private long cacheSize = 0;
    private long cacheByteSize = 0;
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 70;
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(CACHE_FILENAME_PREFIX);
        }
    };
    private final int IO_BUFFER_SIZE = 4096;

    public static ImageDiskLruCache openCache(Context context, String uniqueName, Long maxByteSize) {
        File cacheDir = getDiskCacheDir(context, uniqueName);
        // mkdir creates only the last path level; if it fails, the check below returns null
        // instead of an instance.
        if (!cacheDir.exists()) cacheDir.mkdir();
        if (cacheDir.isDirectory() && cacheDir.canWrite()) {
            return new ImageDiskLruCache(cacheDir, maxByteSize);
        }else {
            return null;
        }
    }

    private ImageDiskLruCache(File cacheDir, Long maxByteSize) {
        mCacheDir = cacheDir;
        if(maxByteSize!=null) maxCacheByteSize = maxByteSize;
    }

    public synchronized void put(String key, Bitmap data) {
        String path = createFilePath(mCacheDir, key);
        writeBitmapToFile(data, path, mCompressFormat);
    }

    public synchronized void put(String key, Bitmap data, String formatType) {
        // Any format string other than png, in any letter case, falls back to JPEG.
        Bitmap.CompressFormat format = formatType.toLowerCase(Locale.ENGLISH).contentEquals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        String path = createFilePath(mCacheDir, key);
        writeBitmapToFile(data, path, format);
    }

    public synchronized void putString(String key, String data) {
        FileOutputStream out = null;
        try {
            String path = createFilePath(mCacheDir, key);
            out = new FileOutputStream(path);
            // Encodes with the platform default charset, while getString decodes as UTF-8.
            out.write(data.getBytes());
            out.close();
        }catch (Exception exception) {
        } finally {
            if (out != null) try { out.close(); } catch (Exception e) {}
        }
    }

    public synchronized Bitmap get(String key) {
        Bitmap bitmap = null;
        try{
            String file = createFilePath(mCacheDir, key);
            // Yields null when the file is absent, when decoding fails, or when decoding runs out
            // of memory.
            if (new File(file).exists()) bitmap = BitmapFactory.decodeFile(file);
        } catch(OutOfMemoryError error){
            error.printStackTrace();
        }
        return bitmap;
    }

    public synchronized String getString(String key){
        String s = null;
        String file = createFilePath(mCacheDir, key);
        FileInputStream in = null;
        if (new File(file).exists())
            try {
                in = new FileInputStream(file);
                // Sizes the buffer from available() and fills it with one read.
                byte[] buf = new byte[in.available()];
                in.read(buf);
                s = EncodingUtils.getString(buf, HTTP.UTF_8);
                in.close();
            }catch (Exception exception){
                exception.printStackTrace();
            } finally {
                if (in != null) try { in.close(); } catch (Exception e) {}
            }
        return s;
    }

    public synchronized void flushCache(File cacheDir) {
        // The byte total counts only prefixed files, while the item count below takes every entry
        // in the given directory.
        cacheByteSize = getFolderSize(cacheDir);
        File[] cachedFiles = null;
        cacheSize = cacheDir.listFiles().length;
        // 判斷快取目錄中圖片數量或快取大小是否有超過上限
        if (cacheSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize) {
            cachedFiles = mCacheDir.listFiles(cacheFileFilter);
            ArrayList<File> files = new ArrayList<File>();
            for (int i = 0; i < cachedFiles.length; i++)
                files.add(cachedFiles[i]);
            // With 130 files over the 100-item limit, sorting oldest first and deleting at most 50
            // leaves the 80 newest.
            Collections.sort(files, new FileComparator());
            int count = 0;

            // 由最舊的檔案開始刪除，最多刪除 MAX_REMOVALS 個
            for (int i = 0; i < files.size() && count < MAX_REMOVALS; i++, count++) {
                files.get(i).delete();
            }
        }
    }

    public void clearCache() {
        clearCache(mCacheDir);
    }

    public static void clearCache(Context context, String uniqueName) {
        clearCache(getDiskCacheDir(context, uniqueName));
    }

    private static void clearCache(File cacheDir) {
        // Only files carrying the cache prefix are deleted, so other files in the same directory
        // stay.
        File[] files = cacheDir.listFiles(cacheFileFilter);
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        File externalCacheDir = context.getExternalCacheDir();
        final String cachePath = (externalCacheDir != null ? externalCacheDir : context.getCacheDir()).getPath();
        return uniqueName == null ? new File(cachePath) :  new File(cachePath + File.separator + uniqueName);
    }

    public static String createFilePath(File cacheDir, String key) {
        try {
            // Strips every '*' from the key, then URL-encodes it, so key "a*b c" becomes file
            // cache_ab+c; keys that differ only by '*' map to the same file.
            return cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + URLEncoder.encode(key.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public String createFilePath(String key)
    {
        return createFilePath(mCacheDir,key);
    }

    public void setCompressParams(Bitmap.CompressFormat compressFormat, int quality) {
        mCompressFormat = compressFormat;
        mCompressQuality = quality;
    }

    private boolean writeBitmapToFile(Bitmap bitmap, String file,Bitmap.CompressFormat compressFormat) {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), IO_BUFFER_SIZE);
            // Returns the compress result; the put methods discard it, and any exception yields
            // false.
            boolean result = bitmap.compress(compressFormat, mCompressQuality, out);
            out.close();
            return result;
        }catch (Exception e) {
            if (out != null) try { out.close(); } catch (Exception closing) {}
        }
        return false;
    }
    private long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles(cacheFileFilter);
        for (int i = 0; i < files.length; i++) {
            // Recurses into prefixed subdirectories, so their contents count toward the byte
            // limit.
            size += files[i].isDirectory() ? getFolderSize(files[i]) : files[i].length();
        }
        return size;
    }
    public class FileComparator implements Comparator<File> {
        public int compare(File file1, File file2) {
            // Files with equal timestamps compare as equal. The oldest file sorts first.
            return Long.compare(file1.lastModified(), file2.lastModified());
        }
    }
}
