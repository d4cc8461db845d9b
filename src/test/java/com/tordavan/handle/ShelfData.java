package com.tordavan.handle;

import android.content.Context;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tordavan.BookApplication;
import com.tordavan.util.DiskLruCache;
import com.tordavan.util.MD5;
import com.tordavan.util.ResConfig;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import hk.com.edigest.Device;

/**
 * The phone's state and network for the shelf tests: the server's issues as the app receives them,
 * the weekly list the app cached on an earlier run, and a slow network for book packages.
 */
public final class ShelfData {

	private static HttpServer slow;
	private static int served;

	private ShelfData() {
	}

	/** The issues the replacement server lists for the filter (its answer to issueByFilter). */
	public static JSONArray serverIssues(String filter) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ResConfig.api.BookListApiUrl).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("pageSize=999&clearCache=true&filter=" + filter).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
		}
	}

	public static JSONObject issue(JSONArray issues, String issueID) throws Exception {
		for (int i = 0; i < issues.length(); i++)
			if (issues.getJSONObject(i).getString("issueID").equals(issueID))
				return new JSONObject(issues.getJSONObject(i).toString());
		throw new IllegalArgumentException(issueID);
	}

	/**
	 * An issue as the server would list a new one: a copy of a listed issue under another id, its
	 * books renamed after it and fetched from the given package URLs.
	 */
	public static JSONObject copy(JSONObject issue, String issueID, String... urls) throws Exception {
		JSONObject copy = new JSONObject(issue.toString()).put("issueID", issueID);
		JSONArray books = new JSONArray();
		JSONObject book = issue.getJSONArray("bookData").getJSONObject(0);
		for (int i = 0; i < urls.length; i++)
			books.put(new JSONObject(book.toString()).put("fileID", issueID + "-" + (i + 1)).put("url", urls[i])
					.put("issueID", issueID));
		return copy.put("bookData", books);
	}

	/**
	 * The phone after an earlier run of the app in this process: the weekly list it cached, and the
	 * time of the newest issue it saw, which the server has nothing newer than.
	 */
	public static void cacheWeekly(Context app, JSONArray issues) {
		DiskLruCache.openCache(app, null, null).putString(MD5.Md5(ResConfig.pageType.Weekly), issues.toString());
		app.getSharedPreferences(ResConfig.other.Pref_name, Context.MODE_PRIVATE).edit()
				.putString(ResConfig.pageType.Weekly, "2999-01-01 00:00:00").commit();
		BookApplication.Weekly_cleanCache = false;
	}

	/**
	 * A slow network: a URL of its own (each book is saved under its URL's file name) for a book
	 * package of the replacement server, served in small pieces over about the given time.
	 */
	public static synchronized String slowly(String packageUrl, long millis) throws Exception {
		if (slow == null) {
			slow = HttpServer.create(new InetSocketAddress(InetAddress.getByName("downloads.example"), 0), 0);
			slow.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "slow-network");
				t.setDaemon(true);
				return t;
			}));
			slow.createContext("/", ex -> {
				String[] parts = ex.getRequestURI().getPath().split("/", 3);
				String source = parts[2].substring(0, parts[2].lastIndexOf('/'));
				byte[] body;
				try (InputStream in = new URL("http://downloads.example/" + source).openStream()) {
					body = in.readAllBytes();
				}
				long time = Long.parseLong(parts[1]);
				int piece = 4096, pieces = (body.length + piece - 1) / piece;
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					for (int i = 0; i < pieces; i++) {
						out.write(body, i * piece, Math.min(piece, body.length - i * piece));
						out.flush();
						Thread.sleep(time / pieces);
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				ex.close();
			});
			slow.start();
		}
		URL url = new URL(packageUrl);
		String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
		return "http://downloads.example:" + slow.getAddress().getPort() + "/" + millis + url.getPath() + "/" + ++served
				+ "-" + name;
	}

	/** The first view of the class in the tree, depth first. */
	public static <T extends View> T find(View view, Class<T> cls) {
		return cls.cast(Device.find(view, cls::isInstance));
	}
}
