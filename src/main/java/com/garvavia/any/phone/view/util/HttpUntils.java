/*
 * Sends a form-encoded POST built from a parameter map and returns the response body stream, which
 * the caller must close.
 */
package com.garvavia.any.phone.view.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUntils {
	/**
	 * 以表单方式 POST 参数，返回服务器应答的输入流
	 */
	public static InputStream getInputStreamByPost(String path, Map<String, String> params, String encode) throws Exception {
		// Builds key=value pairs joined by '&'. Only values are URL-encoded and keys are appended
		// as given; a null value yields "key=" with nothing after it. For example, a value "x y"
		// under key a with UTF-8 gives "a=x+y".
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=');
			if (entry.getValue() != null) {
				sb.append(URLEncoder.encode(entry.getValue(), encode));
			}
		}
		// Content-Length uses the byte length in the chosen charset, not the character count, so
		// multi-byte text is counted correctly.
		byte[] data = sb.toString().getBytes(encode);
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		// Connecting times out after 6 s and each read after 5 s; a timeout reaches the caller as
		// an exception.
		conn.setConnectTimeout(6000);
		conn.setReadTimeout(5000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
		// For HTTP error statuses getInputStream throws, so the caller gets an exception rather
		// than an error body.
		return conn.getInputStream();
	}
}
