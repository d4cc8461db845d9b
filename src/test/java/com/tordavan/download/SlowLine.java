package com.tordavan.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A slow network line on this machine between the phone and the replacement server (test
 * fixture): it passes each request on (with its Range header) and sends the answer back at a set
 * pace, so a download lasts long enough to be watched and stopped. It notes each Range asked.
 */
final class SlowLine {
	final String address;
	final List<String> ranges = new CopyOnWriteArrayList<String>();
	/** Bytes a second; 0 passes answers at full speed. */
	volatile int pace;
	private final String server;

	SlowLine(String server) throws IOException {
		this.server = server;
		HttpServer line = HttpServer.create(new InetSocketAddress(InetAddress.getByName(server), 0), 0);
		line.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "slow-line");
			t.setDaemon(true);
			return t;
		}));
		line.createContext("/", this::pass);
		line.start();
		address = server + ":" + line.getAddress().getPort();
	}

	private void pass(HttpExchange ex) throws IOException {
		try {
			HttpURLConnection up = (HttpURLConnection) new URL("http://" + server + ex.getRequestURI()).openConnection();
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null) {
				ranges.add(ex.getRequestURI().getPath() + " " + range);
				up.setRequestProperty("Range", range);
			}
			int code = up.getResponseCode();
			byte[] body;
			try (InputStream in = code < 400 ? up.getInputStream() : up.getErrorStream()) {
				body = in == null ? new byte[0] : in.readAllBytes();
			}
			if (up.getHeaderField("Content-Range") != null)
				ex.getResponseHeaders().set("Content-Range", up.getHeaderField("Content-Range"));
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				for (int at = 0; at < body.length; at += 1024) {
					out.write(body, at, Math.min(1024, body.length - at));
					out.flush();
					if (pace > 0)
						Thread.sleep(1024 * 1000L / pace);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the phone hung up (a stopped download)
		} finally {
			ex.close();
		}
	}
}
