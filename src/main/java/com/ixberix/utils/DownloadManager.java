/*
 * doPost and doGet flatten the parameter maps through encode into one URL-encoded string, sent as
 * the POST body or the query, and read the answer through read, which accepts only HTTP 200 and
 * always disconnects. Every exception is caught in the public methods and turned into null, so
 * callers cannot tell a network error from another status.
 */
package com.ixberix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 网络请求。Both requests return the response body, or null on any failure.
 */
public class DownloadManager {

	private static final int TIMEOUT = 15000;

	/**
	 * Posts every entry of every map as one UTF-8 form. A null value is sent as an empty field.
	 */
	public static String doPost(String url, List<Map<String, String>> params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// UTF-8 bytes, matching the charset named in the Content-Type.
			out.write(encode(params).getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			return null;
		}
	}

	public static String doGet(String url, List<Map<String, String>> params) {
		try {
			String query = encode(params);
			HttpURLConnection conn = (HttpURLConnection) new URL(
					query.length() == 0 ? url : url + "?" + query).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return read(conn);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static String encode(List<Map<String, String>> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map<String, String> map : params) {
				for (Map.Entry<String, String> e : map.entrySet()) {
					// Separators go between pairs across all maps, so a key present in two maps is
					// sent twice.
					if (sb.length() > 0) {
						sb.append('&');
					}
					// URLEncoder writes spaces as '+', the form encoding: q = "a b" becomes q=a+b.
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
					if (e.getValue() != null) {
						sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
				}
			}
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn) throws Exception {
		try {
			// Any other status gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server names.
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
