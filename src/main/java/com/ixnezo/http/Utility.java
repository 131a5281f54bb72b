/*
 * Builds one encoded query from the parameters. For GET it attaches the query to the url; for any
 * other method it writes the query as the request body. The whole response is then read and
 * returned as UTF-8 text.
 */
package com.ixnezo.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP 请求工具: sends the parameters form-encoded (in the query for GET) and returns the body.
 */
public class Utility {

	/**
	 * A status other than 200 is thrown as a DsProtocolException with that status.
	 */
	public static String openUrl(Context context, String url, String method, HttpParameters params)
			throws DsProtocolException, IOException {
		StringBuilder query = new StringBuilder();
		// A null params gives an empty query. Keys and values are UTF-8 form-encoded, and a null
		// value becomes empty, e.g. a=1&b=.
		for (int i = 0; params != null && i < params.size(); i++) {
			if (i > 0) {
				query.append('&');
			}
			String value = params.getValue(i);
			query.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		boolean isGet = "GET".equals(method);
		if (isGet && query.length() > 0) {
			// Appends with & when the url already has a query, and otherwise with ?.
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Both timeouts are 10 seconds, so a stalled server ends in an IOException instead of
			// hanging.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method);
			// Any method other than exactly "GET" sends a body, even when the query is empty.
			if (!isGet) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(query.toString().getBytes("UTF-8"));
				os.close();
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				DsProtocolException e = new DsProtocolException("http status " + status);
				e.setStatus(status);
				throw e;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			is.close();
			return body.toString("UTF-8");
		} finally {
			// The connection is released on every path, including the thrown status error.
			conn.disconnect();
		}
	}
}
