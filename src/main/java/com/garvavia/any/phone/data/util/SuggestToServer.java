/*
 * Sends user feedback (title, content, phone number and email) to the server as query parameters
 * on the given address. Returns the response body as text, or null on failure.
 */
package com.garvavia.any.phone.data.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SuggestToServer {
	public String doPost(String urlAddress, String title, String content,
			String phonenumber, String email) {
		try {
			 // Encoding runs in this order, so a null argument throws and leaves it and all later
			 // arguments unencoded. Null phone or email values then become empty strings below.
			 title = URLEncoder.encode(title, "UTF-8");
			 content = URLEncoder.encode(content, "UTF-8");
			 phonenumber = URLEncoder.encode(phonenumber, "UTF-8");
			 email = URLEncoder.encode(email, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The query begins with ?, so urlAddress must not contain a query of its own.
		String getUrl = urlAddress + "?title=" + title + "&content=" + content
				+ "&phonenumber=" + (phonenumber == null ? "" : phonenumber)
				+ "&email=" + (email == null ? "" : email);
		System.out.println(getUrl);
		URL url;
		try {
			if (getUrl != null) {
				url = new URL(getUrl);
				HttpURLConnection httpaUrl = (HttpURLConnection) url
						.openConnection();
				// The request method is POST, but all values travel in the URL and no body is
				// written.
				httpaUrl.setRequestMethod("POST");
				httpaUrl.setDoInput(true);
				InputStream inputStream = httpaUrl.getInputStream();
				StringBuilder reponseBuilder = new StringBuilder();
				int ch;
				while ((ch = inputStream.read()) != -1) {
					reponseBuilder.append((char) ch);
				}
				// Bytes read one at a time as chars are restored through ISO-8859-1 and decoded as
				// UTF-8.
				String s=new String(reponseBuilder.toString().getBytes("iso8859-1"),"utf-8");
				
				System.out.println(s);
				return  s;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
