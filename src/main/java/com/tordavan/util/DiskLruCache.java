/*
 * Keeps bitmaps and strings as files named "cache_" plus the URL-encoded key, inside one cache
 * directory. openCache picks the external cache directory when there is one and falls back to
 * internal storage. Reads and writes are synchronized on the instance and go through
 * createFilePath, so a key always maps to the same file. flushCache is a separate step the caller
 * must run. It prunes the oldest cache files once the item count or byte limit is passed, and
 * clearCache removes every cache file.
 */
package com.tordavan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tordavan.BookApplication;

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
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 缓存图片和字符串，对于存在SDcard上的文件进行的缓存，由于手机可能没有SDCard或者SDCard没有正确加载，
 * 因此在写入缓存和读取缓存的时候需要判断是否有SDCard。该类中不进行判断，在调用的时候会进行判断
 *
 */
public class DiskLruCache {
    /**
     * Buffer size for the stream that writes compressed bitmaps.
     */
    private final int IO_BUFFER_SIZE = 4 * 1024;
    private final File mCacheDir;
    /**
     * flushCache compares this against the number of entries in the directory it is given.
     */
    private static final int maxCacheItemSize = 100;    //保存文件的个数,超过个数,进行文件清理
    private long maxCacheByteSize = 1024 * 1024 * 20;   // 20 MB
    private static final String CACHE_FILENAME_PREFIX = "cache_";
    /**
     * Upper bound on how many files one flushCache call deletes, even when the limits are still
     * exceeded afterwards.
     */
    private static final int MAX_REMOVALS = 50;
    private long cacheSize = 0;
    private long cacheByteSize = 0;
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 70;

    /**
     * Limits listing, sizing and deletion to files this class created, so other files in a shared
     * cache directory are left alone.
     */
    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(CACHE_FILENAME_PREFIX);
        }
    };

    /**
     * A null maxByteSize keeps the 20 MB default.
     */
    private DiskLruCache(File cacheDir, Long maxByteSize) {
        mCacheDir = cacheDir;
        if (maxByteSize != null) {
            maxCacheByteSize = maxByteSize;
        }
    }

    /**
     * Used to fetch an instance of DiskLruCache.
     */
    public static DiskLruCache openCache(Context context, String uniqueName, Long maxByteSize) {
        if(context == null){
            context = BookApplication.instance.getApplicationContext();
        }
        File cacheDir = getDiskCacheDir(context, uniqueName);

        // 不存在则创建（可能是第一次创建）
        if (!cacheDir.exists()) {
            // mkdir creates only the last path level. If the parent is missing, the check below
            // finds no directory and openCache returns null.
            cacheDir.mkdir();
        }
        // 如果不是文件夹或者不可写，那么认为不可用，返回null
        if (!cacheDir.isDirectory() || !cacheDir.canWrite()) {
            return null;
        }

        return new DiskLruCache(cacheDir, maxByteSize);
    }

    /**
     * 缓存Bitmap
     */
    public synchronized void put(String key, Bitmap data) {
        // The boolean from writeBitmapToFile is dropped, so a failed write is silent. It uses the
        // format and quality currently set through setCompressParams.
        writeBitmapToFile(data, createFilePath(mCacheDir, key));
    }

    /**
     * 放缓存以 string 的形式刷进文件里面
     */
    public synchronized void putString(String strKey, String strVal) {
        try {
            String fileName = createFilePath(mCacheDir, strKey);
            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
            try {
                fileOutputStream.write(strVal.getBytes());
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {}
    }

    /**
     * 获取Bitmap
     */
    public synchronized Bitmap get(String key) {
        // Stays null when the file is missing, cannot be decoded, or decoding runs out of memory.
        Bitmap bitmap = null;
        try {
            String filePath = createFilePath(mCacheDir, key);
            File vFile = new File(filePath);
            if (vFile.exists()) {
                bitmap = BitmapFactory.decodeFile(filePath);
            }

        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 给定文件名去拿string
     *
     */
    public synchronized String getString(String strName) {
        String filePath = createFilePath(mCacheDir, strName);
        String strVal = null;
        File vFile = new File(filePath);
        if(vFile.exists()){
            try {
                FileInputStream fileInputStream = new FileInputStream(filePath);
                try {

                int length = fileInputStream.available();
                byte[] buffer = new byte[length];
                fileInputStream.read(buffer);
                // The file's bytes are decoded as UTF-8. Null is returned when the file is missing
                // or cannot be read.
                strVal = EncodingUtils.getString(buffer, "UTF-8");
                } finally {
                    fileInputStream.close();
                }
                return strVal;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * 刷新缓存，法则为1.文件个数大于100 2.文件大小大于20M 优先删除修改时间为最早的
     *
     */
    public synchronized void flushCache(File directory) {

        // 文件夹大小(get the size of folder)
        cacheByteSize = getFolderSize(directory);
        // 文件个数(get the file quantity of folder)
        cacheSize = directory.listFiles().length;

        // 如果大于限制，删除文件
        if (cacheSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize) {
            File[] fileList = mCacheDir.listFiles(cacheFileFilter);

            // 对文件进行排序
            List<File> fileLinkedList = new ArrayList<File>();
            for (int i = 0; i < fileList.length;i++) {
                fileLinkedList.add(fileList[i]);
            }
            // Sorting with FileComparator puts the oldest modification time first, so the oldest
            // MAX_REMOVALS files are the ones deleted.
            Collections.sort(fileLinkedList,new FileComparator());

            for (int i = 0; i < fileLinkedList.size(); i++) {
                if (i >= MAX_REMOVALS || i >= fileLinkedList.size()) {
                    break;
                } else {
                    fileLinkedList.get(i).delete();
                }
            }
        }
    }

    /**
     * 清除当前缓存文件
     */
    public void clearCache() {
        // Deletes only cache_ files in this instance's directory and leaves the directory itself.
        DiskLruCache.clearCache(mCacheDir);
    }

    /**
     * 根据缓存名清除缓存
     */
    public static void clearCache(Context context, String uniqueName) {
        File cacheDir = DiskLruCache.getDiskCacheDir(context, uniqueName);
        clearCache(cacheDir);
    }

    /**
     * 清除缓存文件的实现
     */
    private static void clearCache(File cacheDir) {
        File[] files = cacheDir.listFiles(cacheFileFilter);
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Get the cache directory on external storage.
     *
     * @param context
     *            The context to use
     * @param uniqueName
     *            A unique directory name to append to the cache dir
     * @return The cache dir
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File externalCacheDir = context.getExternalCacheDir();
        // External cache is preferred. Internal cache is used when getExternalCacheDir returns
        // null, for example when external storage is unavailable.
        final String cachePath = (externalCacheDir != null ? externalCacheDir : context.getCacheDir()).getPath();
        if(uniqueName == null){
            return new File(cachePath);
        }else {
            return new File(cachePath + File.separator + uniqueName);
        }
    }

    /**
     * 获取文件路径
     */
    public static String createFilePath(File cacheDir, String key) {
        try {
            // Use URLEncoder to ensure we have a valid filename
            final String filename = CACHE_FILENAME_PREFIX + URLEncoder.encode(key.replace("*", ""),
                    "UTF-8");

            return cacheDir.getAbsolutePath() + File.separator + filename;
        } catch (UnsupportedEncodingException e) {
        }

        return null;
    }

    public String createFilePath(String vKey){
        return createFilePath(mCacheDir,vKey);
    }

    /**
     * 对文件夹文件进行排序的比较器
     *
     */
    public class FileComparator implements Comparator<File> {

        @Override
        public int compare(File file1, File file2) {
            return Long.compare(file1.lastModified(), file2.lastModified());
        }
    }

    /**
     * 自定义压缩方式压缩图片
     * @param format - PNG/JPEG
     * @param quality - 0-100
     */
    public void setCompressParams(Bitmap.CompressFormat format, int quality) {
        mCompressFormat = format;
        mCompressQuality = quality;
    }

    private boolean writeBitmapToFile(Bitmap bitmap, String filePath) {
        OutputStream out = null;
        boolean result = false;
        try {
            out = new BufferedOutputStream(new FileOutputStream(filePath), IO_BUFFER_SIZE);
            try {
                // compress reports false when the bitmap could not be written in the requested
                // format. Any exception, including one from opening the file, also gives false.
                result = bitmap.compress(mCompressFormat, mCompressQuality, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 计算文件夹的大小，倾向于计算本库文件的总大小，因此只计算cache_开头的文件的总和
     * get folder size
     *
     */
    private long getFolderSize(File file) {

        long size = 0;
        File[] fileList = file.listFiles(cacheFileFilter);
        for (int i = 0; i < fileList.length; i++) {
            // 如果下面还有文件
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }

        }
        return size;
    }
}
