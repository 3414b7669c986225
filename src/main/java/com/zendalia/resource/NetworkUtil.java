/*
 * Plain HTTP helpers over HttpURLConnection. get and post both go through request, which sends a
 * GET when the body is null and a form POST otherwise, then reads the whole answer as UTF-8.
 */
package com.zendalia.resource;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtil {
	// The SDK's server; the system property "zendalia.server" (for example
	// http://127.0.0.1:8080) sends the requests to another one.
	static final String SERVER = "https://sdk-api.example";
	private static NetworkUtil instance;

	private NetworkUtil() {

	}

	public static synchronized NetworkUtil getInstance() {
		if (instance == null) {
			instance = new NetworkUtil();
		}
		return instance;
	}

	/**
	 * Gives false when there is no active network at all.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String get(String url) {
		return request(url, null);
	}

	public static String post(String url, String body) {
		return request(url, body);
	}

	// Returns the response body, or "{}" when the request fails.
	private static String request(String url, String body) {
		String server = System.getProperty("zendalia.server");
		// Only URLs that begin with SERVER are redirected: that prefix is swapped for the
		// property's value and the path and query are kept, so the unified-order URL reaches the
		// same action on the other server.
		if (server != null && url.startsWith(SERVER)) {
			url = server + url.substring(SERVER.length());
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				// setDoOutput(true) makes HttpURLConnection send a POST.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200, such as 404 or 500, yields the same {} as a failed
			// connection.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "{}";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "{}";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
