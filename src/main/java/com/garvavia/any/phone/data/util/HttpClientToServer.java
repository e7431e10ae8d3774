/*
 * Builds a search URL from a keyword, page size and page number, then fetches it either as a
 * string over GET or as a raw stream over POST.
 */
package com.garvavia.any.phone.data.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientToServer {
	/* get方法下载网络数据，不包括图片类 */

	public String doGet(String keyword, String pagesize, String currentpage,
			String urlAddress) {
		// Returns the body with its lines joined and no separators (body "a\nb" gives "ab"),
		// "error" for a non-200 status and "exception" when the request fails.
		String back = null;
		try {
			// If encoding throws, the keyword goes into the URL unencoded; pagesize and
			// currentpage are never encoded.
			keyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String getUrl = urlAddress + "?Keyword=" + keyword + "&pageSize="
				+ pagesize + "&currentPage=" + currentpage;
		HttpGet httpGet = new HttpGet(getUrl);
		HttpClient hc = new DefaultHttpClient();
		HttpResponse ht;
		try {
			ht = hc.execute(httpGet);
			if (ht.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity he = ht.getEntity();
				InputStream is = he.getContent();
				// InputStreamReader without a charset decodes with the platform default.
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				back = "";
				String str = null;
				while ((str = br.readLine()) != null) {
					back += str;
				}
				is.close();
				br.close();
			} else {
				back = "error";
			}

		} catch (ClientProtocolException e) {

			e.printStackTrace();
			back = "exception";
		} catch (IOException e) {
			back = "exception";
			e.printStackTrace();
		}
		return back;
	}

	/* post方法请求网络数据，返回的是输入流 */
	public InputStream doPost(String keyword, String pagesize,
			String currentpage, String urlAddress) {
		// Returns the open response stream, which the caller must read and close, or null on any
		// failure; HttpURLConnection throws from getInputStream for error statuses, so those also
		// give null.
		System.out.println(keyword);
		try {
			keyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String getUrl = urlAddress + "?Keyword=" + keyword + "&pageSize="
				+ pagesize + "&currentPage=" + currentpage;
		if (getUrl != null) {
			try {
				URL target = new URL(getUrl);
				// 通过远程地址打开连接
				HttpURLConnection httpTarget = (HttpURLConnection) target
						.openConnection();
				// 设置请求模式
				httpTarget.setRequestMethod("POST");
				// 设置允许输入
				httpTarget.setDoInput(true);
				InputStream is = httpTarget.getInputStream();
				return is;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return null;
	}

}
