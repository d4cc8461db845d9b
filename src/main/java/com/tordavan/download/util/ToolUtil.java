/*
 * Static helpers for the download code: debug logging behind a flag, file name and extension
 * parsing, recursive deletion, a folder marked with .nomedia, and a timestamp that sorts as a
 * string.
 */
package com.tordavan.download.util;

import android.util.Log;

import com.tordavan.download.DownloadStaticValues;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ToolUtil {

	private static final String TAG = "DownloadTaskManager";

	/**
	 * 除錯訊息, DownloadStaticValues.SHOWLOG 為 true 時才輸出
	 */
	public static void showLog(String msg) {
		if (DownloadStaticValues.SHOWLOG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * 取 url 最後一段作為檔名 (保留副檔名, 去掉 ?query)
	 */
	public static String getFileName(String url) {
		String name = url;
		int q = name.indexOf('?');
		if (q != -1) {
			name = name.substring(0, q);
		}
		// The query is cut first, so "dl/b.zip?x=1" becomes "dl/b.zip" and yields "b.zip"; a url
		// ending in '/' yields an empty name.
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * 取副檔名 (含 "."), 例如 ".zip"; 沒有副檔名時回傳 ""
	 */
	public static String getFileType(String path) {
		if (path == null) {
			return "";
		}
		// Only the last path segment is searched, so a dot in a folder name such as "dir.v2/file"
		// is not taken as the extension.
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		if (dot == -1) {
			return "";
		}
		return name.substring(dot);
	}

	/**
	 * 刪除檔案, 或刪除資料夾以及所有子文件和子文件夾
	 */
	public static void deleteFile(File f) {
		if (!f.exists())
			return;
		// Children are deleted first because File.delete fails on a directory that is not empty.
		if (f.isDirectory()) {
			File[] childFiles = f.listFiles();
			if (childFiles != null) {
				for (int i = 0; i < childFiles.length; i++) {
					deleteFile(childFiles[i]);
				}
			}
		}
		f.delete();
	}

	/**
	 * 建立資料夾並放入空的 .nomedia, 保持影音檔不被媒體庫讀進去
	 */
	public static void setNomediaFolder(String dir) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File noMediaFile = new File(folder, ".nomedia");
		if (!noMediaFile.exists()) {
			try {
				noMediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 目前時間 yyyy-MM-dd HH:mm:ss, 可依字串排序
	 */
	public static String getCurrentTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return format.format(new Date());
	}
}
