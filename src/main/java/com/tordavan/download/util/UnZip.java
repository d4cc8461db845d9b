/*
 * Extracts every entry of a zip archive into a directory, then deletes the archive once all
 * entries are written. Entries whose resolved path lands outside the target directory are skipped.
 * cancel, callable from another thread through the volatile flag, stops the loops between buffers.
 * On any exception the extraction directory and the archive are both deleted and false is
 * returned.
 */
package com.tordavan.download.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZip {

	private volatile boolean CancelMark = false;

	public UnZip() {
		super();
	}

	public boolean unZip(String zipname, String ExtractPath) {

		boolean unZipComplete = false;
		ZipFile zip = null;
		InputStream ins = null;
		FileOutputStream fos = null;
		byte[] buffer = new byte[1024];
		int read = -1;

		try {

			File ExtractDir = new File(ExtractPath);
			// An existing target of nonzero length is left untouched and reported as false without
			// opening the archive.
			if (ExtractDir.exists() && ExtractDir.length() >= 1) {
				return unZipComplete; // return false;
			}

			// The trailing separator keeps the prefix test exact: with root /data/out/, entries
			// resolving to /data/out2/x or, through ../x, to /data/x both fail it.
			String extractRoot = ExtractDir.getCanonicalPath() + File.separator;

			zip = new ZipFile(zipname);
			Enumeration<? extends ZipEntry> entries = zip.entries();

			// Cancel is checked between entries and between buffers. A cancelled run returns false
			// and keeps the zip.
			while (entries.hasMoreElements() && CancelMark == false) {
				ZipEntry e = entries.nextElement();

				File entry = new File(ExtractPath + File.separator
						+ e.getName());
				// 略過指向解壓目錄以外的項目
				if (!entry.getCanonicalPath().startsWith(extractRoot)) {
					continue;
				}
				if (e.isDirectory()) {
					entry.mkdirs();
				} else {
					File parentDir = entry.getParentFile();
					if (!parentDir.exists()) {
						parentDir.mkdirs();
					}

					ins = zip.getInputStream(e);
					fos = new FileOutputStream(entry);
					// A cancel here leaves the current entry's file partly written.
					while ((read = ins.read(buffer)) > 0
							&& CancelMark == false) {
						fos.write(buffer, 0, read);
					}
					fos.close();
					ins.close();
				}

			}

			zip.close();
			if (CancelMark) {
				return unZipComplete;
			}
			unZipComplete = true;

			// 已解壓, 刪除原壓縮檔
			File fileZip = new File(zipname);
			if (fileZip.exists()) {
				fileZip.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
			try { if (fos != null) fos.close(); } catch (Exception ignored) {}
			try { if (ins != null) ins.close(); } catch (Exception ignored) {}
			try { if (zip != null) zip.close(); } catch (Exception ignored) {}

			File ExtractDir = new File(ExtractPath); // 出錯, 刪除解壓目錄
			if (ExtractDir.exists()) {
				ToolUtil.deleteFile(ExtractDir);
			}

			File fileZip = new File(zipname); // 出錯, 刪除解壓縮檔
			if (fileZip.exists()) {
				ToolUtil.deleteFile(fileZip);
			};

			unZipComplete = false;

		}

		return unZipComplete;
	}

	public void cancel() {
		CancelMark = true;
	}

}
