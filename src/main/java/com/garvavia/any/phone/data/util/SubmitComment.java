/*
 * Sends a comment to the server as a GET request, with action, username and content appended to
 * the given address. Returns the response body as text, or null if the request fails.
 */
package com.garvavia.any.phone.data.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SubmitComment {
	public String doGet(String submit, String uername, String content,
			String urlAddress) {
		try {
			// If encoding throws, for example on a null argument, that argument and every later
			// one in this order stay unencoded.
			submit = URLEncoder.encode(submit, "UTF-8");
			content = URLEncoder.encode(content, "UTF-8");
			uername = URLEncoder.encode(uername, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The parameters start with &, so urlAddress must already carry a query string.
		String getUrl = urlAddress + "&action=" + submit + "&username="
				+ uername + "&content=" + content;
		System.out.println("getUrl" + getUrl);
		System.out.println("getUrl" + getUrl);
		System.out.println("getUrl" + getUrl);
		URL url;
		try {
			if (getUrl != null) {
				url = new URL(getUrl);
				HttpURLConnection httpaUrl = (HttpURLConnection) url
						.openConnection();
				httpaUrl.setRequestMethod("GET");
				httpaUrl.setDoInput(true);
				InputStream inputStream = httpaUrl.getInputStream();
				StringBuilder reponseBuilder = new StringBuilder();
				int ch;
				while ((ch = inputStream.read()) != -1) {
					reponseBuilder.append((char) ch);
				}
				// Each byte was stored as one char from 0 to 255, and ISO-8859-1 restores those
				// bytes exactly before UTF-8 decoding, so 中 sent as E4 B8 AD reads back as one
				// character.
				return new String(reponseBuilder.toString().getBytes("iso8859-1"),"utf-8");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
