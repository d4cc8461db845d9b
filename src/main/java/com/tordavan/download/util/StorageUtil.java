/*
 * Reports free and total bytes for the internal data directory and for external storage, each as
 * block count times block size from StatFs. The external methods return -1 when storage is not
 * mounted. They measure the path given to setSdCardPath, or the default external directory while
 * that path is empty.
 */
package com.tordavan.download.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {

	/**
	 * Empty means unset; static, so one setting applies to every caller.
	 */
	private static String SdCardPath = "";

	private static final int ERROR = -1;

	/**
	 * 設定外部儲存路徑; 未設定時使用預設的外部儲存目錄
	 */
	static public void setSdCardPath(String path) {
		SdCardPath = path;
	}

	// SD卡是否存在
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// 獲取手機內部可用空間大小
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// E.g. 1000 available blocks of 4096 bytes give 4096000 bytes.
		return availableBlocks * blockSize;
	}

	// 獲取手機內部空間大小
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	// 獲取SDCARD剩餘存儲空間
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = null;
			StatFs stat;

			if (SdCardPath.contentEquals("")) {
				path = Environment.getExternalStorageDirectory();
				stat = new StatFs(path.getPath());
			} else {
				stat = new StatFs(SdCardPath);
			}

			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();

			return availableBlocks * blockSize; // 剩餘存儲空間大小
		} else {
			return ERROR;
		}
	}

	// 獲取SDCARD總儲存空間
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = null;
			StatFs stat;

			if (SdCardPath.contentEquals("")) {
				path = Environment.getExternalStorageDirectory();
				stat = new StatFs(path.getPath());
			} else {
				stat = new StatFs(SdCardPath);
			}

			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return ERROR;
		}
	}

}
