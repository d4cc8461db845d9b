package com.tordavan.download.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a .xzip file back into a .zip by XORing only the first bytes of each read with a key built
 * from the MD5 of xorKeyString.
 */
public class Decode {

	public Decode() {
		super();
	}

	public String xorKeyString = "ABCDNMG#";
	private volatile boolean CancelMark = false;

	/**
	 * Decode xzip to zip<br>
	 * <br>
	 * 以 xorKeyString 的 MD5 作為金鑰, 對 .xzip 內容作 xor 還原成 .zip <br/>
	 */
	public boolean xor(String readFile, String writeFile) {

		if (readFile == null || writeFile == null)
			return false;

		// This is a substring test, not a suffix test. Names that don't match return true and
		// nothing is written.
		if (readFile.indexOf(".xzip") == -1 || writeFile.indexOf(".zip") == -1)
			return true; // 非 xzip/zip 不需處理

		File in = new File(readFile);
		File out = new File(writeFile);

		if (!in.exists() || out.exists()) {
			return true; // 目標已存在或源file不存在, 皆當成功
		}

		// key
		byte[] keyBytes = com.tordavan.util.MD5.Md5(xorKeyString).getBytes(); // encode md5 to bytes
		int keyLen = keyBytes.length;
		int keyPoint = 0;

		OutputStream output = null;
		InputStream input = null;
		try {

			output = new BufferedOutputStream(new FileOutputStream(
					out));
			input = new BufferedInputStream(new FileInputStream(in));
			/**
			 * byte buffer = 1048576*8 = 8MB
			 * */
			byte[] buffer = new byte[1048576 * 8];
			// 每次讀取只 xor 開頭這麼多位元組, 遇到較短的讀取後沿用較小值
			int xorLen = 1024;
			int n;
			while ((n = input.read(buffer)) != -1) {

				// 取消動作
				if (CancelMark)
					break;
				
				if (n < xorLen) {
					xorLen = n;
				}

				for (int i = 0; i < xorLen; i++) {
					// keyPoint carries over between reads, so the key keeps cycling across buffers
					// instead of restarting at index 0 for each read.
					if (keyPoint >= keyLen)
						keyPoint = 0;
					buffer[i] = (byte) (buffer[i] ^ keyBytes[keyPoint]);
					keyPoint++;
				}
				// 寫入
				output.write(buffer, 0, n);

				
			}
			input.close();
			output.close();

			// 已取消, 保留 .xzip 並刪除不完整的 .zip
			if (CancelMark) {
				if (out.exists())
					out.delete();
				return false;
			}

			// 已完成, 並刪除舊檔 .xzip
			if (readFile.endsWith(".xzip") && in.exists()) {
				in.delete();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(input);
			closeQuietly(output);

			// On failure both the source and the partial output are removed, so a retry needs the
			// .xzip again.
			deleteFile(in, out); // 出錯, 刪除檔案

			return false;
		}

	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// ignore
		}
	}

	/**
	 * Delete both Zip and Extract Files
	 */
	public void deleteFile(File zip, File ext) {

		if (zip.exists())
			zip.delete();

		if (ext.exists())
			ext.delete();
	}

	/**
	 * Cancel xor
	 */
	public void cancel() {
		// The flag is checked once per read of up to 8 MB. Once set, it is never cleared on this
		// instance.
		CancelMark = true;
	}

}
