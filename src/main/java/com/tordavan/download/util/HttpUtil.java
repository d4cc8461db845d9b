/*
 * Downloads a URL into a local file, resuming from bytes already on disk and checking free storage
 * before writing. download checks the URL and target folder, opens a connection to read the
 * content length, and for a partial file opens a second connection with a Range request. It then
 * writes from that offset and reports progress after every buffer. Failures return null and set
 * one of three error flags that the caller reads afterwards. The connection and streams are kept
 * in fields so closeAll can release them on every exit.
 */
package com.tordavan.download.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtil {
	private HttpURLConnection conn = null;
	private InputStream is = null;
	private RandomAccessFile fos = null;
	private long progress = 0;
	private boolean CancelMark = false;

	private boolean NetworkErrState = false;
	private boolean StorageErrState = false;
	private boolean OtherErrState = false;

	/**
	 * Only checked between buffers; after it the loop stops, the partial file is kept and download
	 * still returns its path.
	 */
	public void cancel() {
		CancelMark = true;
	}

	public boolean isNetworkErr() {
		return NetworkErrState;
	}

	public boolean isStorageErr() {
		return StorageErrState;
	}

	public boolean isOtherErr() {
		return OtherErrState;
	}

	private void setNetworkErr() {
		NetworkErrState = true;
	}

	private void setStorageErr() {
		StorageErrState = true;
	}

	private void setOtherErr() {
		OtherErrState = true;
	}

	/**
	 * progress gets the percentage, bytes written so far and total size; autoDeleteOldFile gets
	 * the total size when space is short, before the check is repeated.
	 */
	public interface HttpUtilCallback {
		public void progress(int progress, long total, long length);

		public void autoDeleteOldFile(long fileSize);
	}

	public interface HttpUtilCancelCallback {
		public void run();
	}

	public String download(Context context, String url, String input,
			HttpUtilCallback callback) {

		try {
			if (url == null || !url.startsWith("http")) {
				setOtherErr();
				return null;
			}

			// 強制檢查目標存放資料夾是否存在
			File target = new File(input);
			File parent = target.getParentFile();
			if (!parent.exists() && !parent.mkdirs()) {
				closeAll();
				setStorageErr();
				return null;
			}

			URL URL = new URL(url);
			openConnection(URL);
			conn.connect();

			int response = conn.getResponseCode();

			if (response != HttpURLConnection.HTTP_OK) {

				closeAll();
				setOtherErr();

				return null;

			} else {

				// getContentLength gives -1 when the length is unknown, so such replies are
				// rejected like empty ones.
				long fileSize = conn.getContentLength();
				if (fileSize <= 0) {

					closeAll();
					setOtherErr();

					return null;
				}

				long startPos = 0;
				File f = new File(input);
				if (!f.exists()) {
					startPos = 0;
				} else {
					startPos = f.length();
					// 如果文件已下載完成
					if (startPos >= fileSize) {
						closeAll();
						return input;
					}
				}

				// ==========================================================================
				// 下載空間檢查
				if (!checkAvailableToDownload(fileSize, startPos)) {
					if (callback != null) {
						callback.autoDeleteOldFile(fileSize);
					}
				}
				if (!checkAvailableToDownload(fileSize, startPos)) {

					closeAll();
					setStorageErr();

					return null;
				} // if 仍然不夠 return

				// ==========================================================================

				// 從已下載的位置續傳
				if (startPos != 0) {
					// The first connection only served to read the size; openConnection drops it
					// before this ranged request.
					openConnection(URL);
					conn.setRequestProperty("Range", "bytes=" + startPos + "-"
							+ fileSize);
					conn.connect();
					response = conn.getResponseCode();
					if (response != HttpURLConnection.HTTP_PARTIAL
							&& response != HttpURLConnection.HTTP_OK) {

						closeAll();
						setOtherErr();

						return null;
					}
					if (response == HttpURLConnection.HTTP_OK) {
						// 伺服器忽略 Range，從頭寫入完整內容
						startPos = 0;
					}
				}

				is = conn.getInputStream();

				if (is == null) {

					closeAll();
					setOtherErr();

					return null;
				}

				byte buf[] = new byte[1024];
				int len = 0;

				// Mode rw creates the file if absent; the seek continues after the received bytes,
				// or from zero when the server ignored Range.
				fos = new RandomAccessFile(f, "rw");
				fos.seek(startPos);

				while ((len = is.read(buf)) != -1) {

					// 取消動作
					if (CancelMark)
						break;

					fos.write(buf, 0, len);
					startPos += len;

					if (callback != null) {
						// Worked in kilobytes: fileSize 2048000 and startPos 1024000 give
						// 1000*100/2000 = 50; below 1 KB bytes are used, 250*100/500 = 50.
						long fileSizeKb = fileSize / 1024;
						// 檔案小於 1KB 時避免除以零
						progress = fileSizeKb > 0 ? startPos / 1024 * 100
								/ fileSizeKb : startPos * 100 / fileSize;
						callback.progress((int) progress, startPos, fileSize);
					}

				}

				is.close();
				fos.close();
				conn.disconnect();

				return input;

			}

		} catch (MalformedURLException m) {
			// MalformedURLException extends IOException, so it is caught first to count as an
			// other error rather than a network one.
			m.printStackTrace();

			closeAll();
			setOtherErr();

			return null;

		} catch (IOException e) {
			e.printStackTrace();

			closeAll();
			setNetworkErr();

			return null;

		} catch (Exception ex) {
			ex.printStackTrace();

			closeAll();
			setOtherErr();

			return null;
		}

	}

	private void openConnection(URL URL) {

		if (conn != null) {
			conn.disconnect();
		}

		try {
			conn = (HttpURLConnection) URL.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// An expired timeout raises SocketTimeoutException, an IOException, which download reports
		// as a network error.
		conn.setConnectTimeout(2000);
		conn.setReadTimeout(5000);

	}

	private void closeAll() {
		// 終止所有stream申請
		try {
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
			if (conn != null)
				conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Free external space plus bytes already received must exceed 2.5 times the file size: 200
	 * free + 40 received = 240 against 100 * 2.5 = 250 fails.
	 */
	private boolean checkAvailableToDownload(long fileSize, long startPos) {

		double available = StorageUtil.getAvailableExternalMemorySize()
				+ startPos; // add unfinish data size
		double rule = fileSize * 2.5;

		if (available - rule <= 0)
			return false;
		else
			return true;

	}

}
