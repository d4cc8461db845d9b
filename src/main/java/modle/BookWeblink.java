/*
 * Keeps, per article, the list of web link entries delivered as JSON. It loads them first from a
 * cached weblink.json in the unzip directory, then refreshes them from a server on a background
 * thread. Both paths feed the same parser, which stores the response's info string as md5Key and
 * rebuilds the article-keyed map. The refresh posts that md5Key, so the local read must finish
 * before the thread starts. Parsing and lookup are synchronized on the instance because the thread
 * replaces the map while callers read it.
 */
package modle;

import config.ReaderConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tordavan.util.Http;
import util.ToolUtil;

public class BookWeblink {
	/**
	 * Created lazily by getInstance. cleanInstance clears it, so the next getInstance builds a new
	 * one, rereads the file and fetches again.
	 */
	private static	BookWeblink			bookWeblinkInstance	= null;

	/**
	 * Stays null until a parse succeeds, which getBookWeblinkList reports as null rather than as
	 * an empty list.
	 */
	private HashMap<String, JSONArray>	weblinkListMap;
	private String						weblinkFile			= "";
	/**
	 * Info value from the last parsed response, sent back to the server; it is still empty when no
	 * cache file was read.
	 */
	private String						md5Key				= "";
	private ReaderConfig				readerConfig		= ReaderConfig.getInstance();

	public static BookWeblink getInstance() {
		if (bookWeblinkInstance == null) bookWeblinkInstance = new BookWeblink();
		return bookWeblinkInstance;
	}

	public static void cleanInstance() {
		bookWeblinkInstance = null;
	}

	public BookWeblink() {
		// With no unzip directory, weblinkFile stays empty, nothing is loaded and no fetch is
		// started, so the map remains null.
		if (readerConfig.UnZipDirPath.contentEquals("")) return;
		weblinkFile = readerConfig.UnZipDirPath + File.separator + "weblink.json";
		readWeblinkFile();
		// 取回在上次呼叫後，有無新增文章或更新檔案
		RequestApiWeblinkData requestApiWeblinkData = new RequestApiWeblinkData();
		requestApiWeblinkData.start();
	}

	// 1.1.讀取本機檔案
	private void readWeblinkFile() {
		File localFile = new File(weblinkFile);
		if (!localFile.exists()) return;
		String content = null;
		try {
			FileInputStream fin = new FileInputStream(localFile);
			try {
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				content = EncodingUtils.getString(buffer, "UTF-8");
			} finally {
				fin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing file or a read error leaves content null and keeps the current map.
		if (content == null) return;
		createBookWeblinkModelList(content);
	}

	// 2.讀取伺服器資料
	private class RequestApiWeblinkData extends Thread {
		@Override
		public void run() {
			if (weblinkFile.contentEquals("")) return;
			String url = ReaderConfig.getInstance().BookWeblinkUrl;
			// An empty cache path or an empty endpoint skips the request.
			if (url.contentEquals("")) return;
			HashMap<String, String> post = ReaderConfig.getInstance().ApiPostHashMap;
			// Writes into the config's shared post map, so the key stays in it for any later post
			// that uses the same map.
			post.put("md5Key", md5Key);
			Http http = Http.getInstance();
			String content = http.postUrlContent(url, post);
			if (content == null) return;
			try {
				JSONObject jobj = new JSONObject(content);
				// Only a response whose status is true is cached and parsed; otherwise the earlier
				// data stays in effect.
				if (!jobj.getBoolean("status")) return;

				ToolUtil.showLog("RequestApiWeblinkData--ok");

				try {
					// The cache file is overwritten before parsing, so the next load reads this
					// response. If the write throws, parsing is skipped and the in-memory map is
					// not refreshed.
					FileOutputStream fout = new FileOutputStream(weblinkFile);
					try {
						byte[] bytes = content.getBytes();
						fout.write(bytes);
					} finally {
						fout.close();
					}
					createBookWeblinkModelList(content);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void createBookWeblinkModelList(String content) {
		try {
			JSONObject jobj = new JSONObject(content);
			md5Key = jobj.getString("info");
			// A new map replaces the old one on each call, dropping entries from the previous
			// response. If info is missing, the exception comes first and the old map survives.
			weblinkListMap = new HashMap<String, JSONArray>();
			JSONArray jarray = jobj.getJSONArray("data");
			// Groups entries by articleID in response order: entries for A, B, A give A → [first,
			// third] and B → [second].
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject dataObj = jarray.getJSONObject(i);
				JSONArray weblinkArray = weblinkListMap.get(dataObj.getString("articleID"));
				if (weblinkArray == null) {
					weblinkArray = new JSONArray();
					weblinkListMap.put(dataObj.getString("articleID"), weblinkArray);
				}
				weblinkArray.put(dataObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public synchronized JSONArray getBookWeblinkList(String uuid) {
		if (weblinkListMap == null) return null;
		JSONArray weblinkArray = weblinkListMap.get(uuid);
		// An article with no entries gets a fresh empty array, which is not stored in the map.
		if (weblinkArray == null) weblinkArray = new JSONArray();
		return weblinkArray;
	}

}
