/*
 * Fetches page list data or a single issue from the book API on a background thread and reports
 * back through a weakly held callback. For a list, the cached copy is delivered first from a disk
 * cache keyed by the MD5 of the page type. The server reply is then parsed, stored when it differs
 * from the cache, and announced to a Handler by message code. The info value returned by a
 * cache-clearing request is kept in shared preferences and sent back as publishedTime on later
 * list requests.
 */
package com.tordavan.handle;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.tordavan.BookApplication;
import com.tordavan.util.DiskLruCache;
import com.tordavan.util.Http;
import com.tordavan.util.MD5;
import com.tordavan.util.ResConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class ApiData {
	private Context context;
	private DiskLruCache mDiskCache;
	private Http http;
	private String type;
	/**
	 * Weak, so a running thread does not keep the callback alive; once it is collected, results
	 * are dropped and no message is sent.
	 */
	private WeakReference<LoadApiDataCallBack> loadApiDataCallBack;
	private SharedPreferences preferences;

	public interface LoadApiDataCallBack {
		/**
		 * @param data data
		 */
		void setData(String data);

		/**
		 * whether finish
		 */
		void requestFinish();

		/**
		 * whether no err
		 */
		void finish();

		/**
		 * http出现错误时调用
		 */
		void error();

		/**
		 * 刷新
		 */
		void refresh();

		/**
		 * @param data data
		 */
		void getIssue(String data);
	}

	public ApiData(Context context, String type,
			WeakReference<LoadApiDataCallBack> loadApiDataCallBack) {
		this.type = type;
		this.loadApiDataCallBack = loadApiDataCallBack;
		mDiskCache = DiskLruCache.openCache(context, null, null);
		this.http = Http.getInstance();
		preferences = context.getSharedPreferences(
				ResConfig.other.Pref_name, Context.MODE_PRIVATE);
		this.context = context;
	}

	public void LoadData() {
		LoadDataThread t = new LoadDataThread();
		t.start();
	}

	public void LoadData(boolean refresh, boolean cleanCache) {
		LoadDataThread t = new LoadDataThread(refresh, cleanCache);
		t.start();
	}

	public void LoadData(String issueId) {
		LoadDataThread t = new LoadDataThread(issueId);
		t.start();
	}

	/**
	 * Each LoadData call starts a new instance, so several may run at once against the same cache.
	 */
	private class LoadDataThread extends Thread {

		private Handler mHandler;
		private String issueId;
		private boolean refresh = false;
		private boolean cleanCache = false;

		public LoadDataThread() {
			// The Handler is built here, on the thread calling LoadData, and binds to that
			// thread's Looper, so the caller needs one; every callback except setData runs there.
			setHandler();
		}

		public LoadDataThread(String issueId) {
			this.issueId = issueId;
			setHandler();
		}

		public LoadDataThread(boolean refresh, boolean cleanCache) {
			this.refresh = refresh;
			this.cleanCache = cleanCache;
			setHandler();
		}

		/**
		 * Runs on the worker thread; returning false when the callback is gone lets callers skip
		 * sending the message.
		 */
		private boolean setData(String data) {
			if (loadApiDataCallBack.get() == null) {
				return false;
			}
			loadApiDataCallBack.get().setData(data);
			return true;
		}

		private LoadApiDataCallBack getLoadApiDataCallBack() {
			return loadApiDataCallBack.get();
		}

		private void setHandler() {
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {

					// requestFinish comes for every code, and refresh follows whenever the thread
					// was started with refresh, whatever the code; code 0 triggers nothing else.
					if (getLoadApiDataCallBack() == null) {
						return;
					}

					getLoadApiDataCallBack().requestFinish();

					// -1: error
					if (msg.what == -1) {
						getLoadApiDataCallBack().error();
					}

					// 1: success
					if (msg.what == 1) {
						getLoadApiDataCallBack().finish();
					}

					if (refresh) {
						getLoadApiDataCallBack().refresh();
					}

					// 3: issue data
					if (msg.what == 3 && msg.obj != null) {
						getLoadApiDataCallBack().getIssue(msg.obj.toString());
					}

				}
			};

		}

		@Override
		public void run() {
			String cMD5 = MD5.Md5(type);
			// A plain load shows cached data at once, before the network result, so setData may be
			// called twice.
			if (!refresh && issueId == null) {
				String cString = mDiskCache.getString(cMD5);
				if (cString != null) {
					if(setData(cString))
						mHandler.obtainMessage(1).sendToTarget();
				}
			}
			if (issueId == null) {
				// When RefreshUserToken is set and this is not a refresh, no request is made and
				// only cached data, if any, is delivered.
				if (refresh || !BookApplication.RefreshUserToken) {
					String content = getListData(type, cleanCache);
					if (content != null) {
						ResConfig.Log("type=" + type + ";;" + "http ok ");
						try {
							JSONObject json = new JSONObject(content);
							Boolean status = json.getBoolean("status");
							if (status) {
								if (json.has("data") && !json.isNull("data")) {
									String cString = mDiskCache.getString(cMD5);
									String info = json.getString("info");
									String jstr = json.getJSONArray("data")
											.toString();
									// The stored info value becomes the publishedTime that
									// getListData sends on later requests of this type.
									if (cleanCache) {
										if (type
												.contentEquals(ResConfig.pageType.Weekly)) {
											BookApplication.Weekly_cleanCache = false;
											preferences
													.edit()
													.putString(
															ResConfig.pageType.Weekly,
															info).commit();
										}

										if (type
												.contentEquals(ResConfig.pageType.Special)) {
											BookApplication.Special_cleanCache = false;
											preferences
													.edit()
													.putString(
															ResConfig.pageType.Special,
															info).commit();
										}
									}
									// 比對時忽略資源主機名稱
									if (cString == null
											|| jstr == null
											|| !cString
													.replaceAll(
															"d[0-9].books.example",
															"")
													.contentEquals(
															jstr.replaceAll(
																	"d[0-9].books.example",
																	"")))
									{
										// Reached with no cache, or when the texts still differ
										// after removing matches of the host pattern; text that
										// differs only in the digit after d there compares equal
										// and goes to code 0.
										mDiskCache.putString(cMD5, jstr);
										if(setData(jstr))
											mHandler.obtainMessage(1).sendToTarget();
									}
									else {
										// 0: 資料未變更
										if(setData(null))
											mHandler.obtainMessage(0).sendToTarget();
									}
								} else {
									if(setData(null))
										mHandler.obtainMessage(-1).sendToTarget();
								}
								// Returns so the fallback code -1 below isn't sent.
								return;

							} else {
								if(setData(null))
									mHandler.obtainMessage(-1).sendToTarget();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Reached on null content or an unparsable reply, and reported as code -1 with
					// null data.
					if(setData(null))
						mHandler.obtainMessage(-1).sendToTarget();
				}
			} else {
				// content may be null; the JSON constructor then throws and, like a false status
				// or missing data, ends the thread with no message.
				String content = getIssueData(issueId);
				ResConfig.Log("issueId=" + issueId + ";;"
						+ "http ok");

				try {
					JSONObject json = new JSONObject(content);
					Boolean status = json.getBoolean("status");
					if (status) {
						if (json.has("data") && !json.isNull("data")) {
							Message msg = new Message();
							msg.what = 3;
							msg.obj = content;
							mHandler.sendMessage(msg);
						} else {
							return;
						}
					} else {
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * http request to get listData
	 * 
	 * @param type
	 *            page type
	 * @param clearCache
	 *            whether to ask the server to clear its cache
	 * @return data
	 */
	public String getListData(String type, boolean clearCache) {
		// Only the Weekly and Special types are handled; any other returns null, which run reports
		// as code -1.
		HashMap<String, String> params = ResConfig.getApiParams();
		params.put("pageSize", ResConfig.api.Pagesize);
		if (type.contentEquals(ResConfig.pageType.Weekly)) {
			params.put(
					"filter",
					ResConfig.issueType.Trial + ","
							+ ResConfig.issueType.ED);
		} else if (type.contentEquals(ResConfig.pageType.Special)) {
			params.put("filter", ResConfig.issueType.Special
					);
		} else {
			return null;
		}

		String userToken = preferences.getString(
				ResConfig.other.Token, null);
		String deviceSession = preferences.getString(
				ResConfig.other.Session, null);
		String publishedTime = null;
		if (type.contentEquals(ResConfig.pageType.Weekly)) {
			publishedTime = preferences.getString(
					ResConfig.pageType.Weekly, null);
		} else if (type.contentEquals(ResConfig.pageType.Special)) {
			publishedTime = preferences.getString(
					ResConfig.pageType.Special, null);
		}
		if (publishedTime != null) {
			params.put("publishedTime", publishedTime);
		}
		if(userToken!=null){
			params.put("userToken", userToken);
		}
		if (deviceSession != null)
			params.put("deviceSession", deviceSession);
		if (clearCache) {
			params.put("clearCache", "true");
		}
		return http.postUrlContent(ResConfig.api.BookListApiUrl, params);
	}

	/**
	 * http request to get issue data
	 * 
	 * @param issueID
	 *            issueID
	 * @return data
	 */
	public String getIssueData(String issueID){

		HashMap<String, String> params = ResConfig.getApiParams();
		params.put("issueID", issueID);

		String userToken = preferences.getString(
				ResConfig.other.Token, null);

		// Unlike getListData, the token is withheld while RefreshUserToken is set, and clearCache
		// is always sent.
		if (userToken != null && !BookApplication.RefreshUserToken) {
			params.put("userToken", userToken);
		}

		String deviceSession = preferences.getString(ResConfig.other.Session, null);

		if (deviceSession != null)
			params.put("deviceSession", deviceSession);

		params.put("clearCache", "true");

		return http.postUrlContent(ResConfig.api.GetIssueById, params);

	}

}
