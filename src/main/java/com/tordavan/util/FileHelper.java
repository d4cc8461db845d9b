/*
 * Reverses a byte-XOR encoding of ".xzip" archives into ".zip" files, unpacks zip archives into a
 * directory, finds the external storage root, and deletes file trees recursively. unzip checks
 * every entry's canonical path against the target's canonical path, so nothing is written outside
 * the target. The methods are independent static helpers with no shared state.
 */
package com.tordavan.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FileHelper {
    public final static String xorKeyString = "ABCDNMG#";

    /**
     * Returns false without touching disk unless both paths are non-null, the source path contains
     * ".xzip", the target path contains ".zip", the source exists and the target does not yet
     * exist.
     */
    public static boolean xor(String source, String target) throws IOException{
    	if(source == null || target == null){
    		return false;
    	}
    	if(source.indexOf(".xzip") == -1 || target.indexOf(".zip") == -1){
    		return false;
    	}

		File sourceFile = new File(source);
		File targetFile = new File(target);
		
		if( !sourceFile.exists() || targetFile.exists()){
			return false;
		}
		
    	// The key is the ASCII bytes of the 32-character lowercase hex MD5 of the constant, so
    	// keyLen is 32.
    	byte[] key = MD5.Md5(xorKeyString).getBytes();
		int keyLen = key.length;
		
		OutputStream output = new BufferedOutputStream(new FileOutputStream(targetFile));
		try {
			InputStream input = new BufferedInputStream(new FileInputStream(sourceFile));
			try {
				int c;
				int len = 1024;
				byte buffer[] = new byte[8*1024*1024];
				// keyIndex carries over between reads, so the key position continues across buffer
				// boundaries. With a 32-byte key, the 33rd byte XORed uses key[0] again.
				int keyIndex = 0;
				while ((c = input.read(buffer)) != -1) {
					// only the first len bytes of each read are xored
					if (c < len) {
						len = c;
					}
					for (int i = 0; i < len; i++) {
						if (keyIndex >= keyLen) {
							keyIndex = 0;
						}
						// XOR with the same key is its own inverse, so running the same key
						// sequence again restores the bytes.
						buffer[i] = (byte) (buffer[i] ^ key[keyIndex]);
						keyIndex++;
					}
					// The whole read of c bytes is written, the XORed prefix along with the
					// untouched rest of the buffer.
					output.write(buffer, 0, c);
				}
			} finally {
				input.close();
			}
		} finally {
			output.close();
		}
		return true;
    }

	public static boolean unzip(String source, String target) throws ZipException, IOException {
		if (source == null) {
			return false;
		}
		File sourceFile = new File(source);
		if (!sourceFile.exists()) {
			return false;
		}

		File targetFile = new File(target);
		if (!targetFile.exists()) {
			targetFile.mkdirs();
		}
		if (!targetFile.isDirectory()) {
			return false;
		}

		// Entry names are joined to target by plain string concatenation. target therefore needs a
		// trailing separator for entries to resolve inside it; entries that resolve outside are
		// skipped by the check below.
		if (source.indexOf(".zip") == -1) {
			return false;
		}
		// The base is computed once, and each entry's canonical form is compared against it.
		String targetCanonical = targetFile.getCanonicalPath();
		ZipFile zipFile = new ZipFile(sourceFile);
		try {
			Enumeration<? extends ZipEntry> emu = zipFile.entries();
			byte buffer[] = new byte[1024];
			while (emu.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) emu.nextElement();
				Log.d("upZipFile", "ze.getName() = " + entry.getName());
				// skip entries that would land outside the target directory
				if (!isInsideDirectory(new File(target + entry.getName()), targetCanonical)) {
					continue;
				}
				int c;
				if (entry.isDirectory()) {
					String dirstr = target + entry.getName();
					File dir = new File(dirstr);
					if (!isInsideDirectory(dir, targetCanonical)) {
						continue;
					}
					if (!dir.exists()) {
						dir.mkdir();
					}
					continue;
				}

				File outFile = new File(target + entry.getName());
				File parentDir = outFile.getParentFile();
				// Files can come before their directory entries in an archive, so missing parents
				// are created here.
				if (parentDir != null && !parentDir.exists()) {
					parentDir.mkdirs();
				}
				OutputStream output = new BufferedOutputStream(new FileOutputStream(outFile));
				try {
					InputStream input = new BufferedInputStream(zipFile.getInputStream(entry));
					try {
						while ((c = input.read(buffer, 0, 1024)) != -1) {
							output.write(buffer, 0, c);
						}
					} finally {
						input.close();
					}
				} finally {
					output.close();
				}
			}
		} finally {
			zipFile.close();
		}
		return true;
	}

	private static boolean isInsideDirectory(File file, String baseCanonical) throws IOException {
		String path = file.getCanonicalPath();
		// Adding the separator stops a sibling with a shared prefix from passing. With base
		// "/data/out", "/data/out2/x" is rejected while "/data/out/x" is accepted.
		String prefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
		return path.equals(baseCanonical) || path.startsWith(prefix);
	}

	public static String getSDPath() {
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
			return Environment.getExternalStorageDirectory().toString();// 获取根目录
		} else {
			// Null tells the caller external storage is not mounted.
			return null;
		}
	}

	/**
	 * 删除文件夹以及所有子文件和子文件夹和文件
	 * 
	 * @param f
	 */
	public static void delete(File f) {
		if (!f.exists())
			return;
		if (f.isFile()) {
			f.delete();
			return;
		}
		if (f.isDirectory()) {
			File[] childFiles = f.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				f.delete();
				return;
			}
			// Children are deleted depth-first before the directory itself, because a directory
			// must be empty before it can be deleted.
			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i]);
			}
			f.delete();
		}
	}

}
