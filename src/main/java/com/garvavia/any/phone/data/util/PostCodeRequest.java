/*
 * Sends phone-number requests to a server. One fetches a UID with the number in the query; one
 * registers with the number and id in the query and the password in the body; one DES-encrypts a
 * string and posts it as form field q. The first two return the decoded response, or null on
 * failure.
 */
package com.garvavia.any.phone.data.util;

import com.garvavia.any.des.DES;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PostCodeRequest {

	public String doPostUID(String phoneNum, String url) {

		try {
			phoneNum = URLEncoder.encode(phoneNum, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The url must already hold a query string, since only &phoneNum= is appended.
		String getUrl = url + "&phoneNum=" + phoneNum;
		System.out.println("getUrl===" + getUrl);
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
				httpTarget.setDoOutput(true);
				InputStream is = httpTarget.getInputStream();
				StringBuilder builder = new StringBuilder();
				while (true) {
					// Each byte becomes one char from 0 to 255, so re-encoding as ISO-8859-1 below
					// restores the exact bytes, which are then decoded as UTF-8; bytes E4 B8 AD
					// become three chars and come back as one character.
					int ch = is.read();
					if (ch == -1) {
						break;
					}
					builder.append((char) ch);
				}
				String webContent = new String(builder.toString().getBytes(
						"iso8859-1"), "utf-8");
				System.out.println("getUID===" + webContent);
				return webContent;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return null;

	}

	public String doPostReg(String phoneNum, String yaokanId, String password,
			String url) {
		// If one encode throws, the values after it stay unencoded.
		try {
			phoneNum = URLEncoder.encode(phoneNum, "UTF-8");
			yaokanId = URLEncoder.encode(yaokanId, "UTF-8");
			password = URLEncoder.encode(password, "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 密码放在请求体中, 不进地址
		String getUrl = url + "&phoneNum=" + phoneNum + "&yaokanId=" + yaokanId;
		System.out.println("getUrl===" + getUrl);
		if (getUrl != null) {
			try {
				URL target = new URL(getUrl);
				// 通过远程地址打开连接
				HttpURLConnection httpTarget = (HttpURLConnection) target
						.openConnection();
				// 设置请求模式
				httpTarget.setRequestMethod("POST");
				httpTarget.setDoOutput(true);
				// 设置允许输入
				httpTarget.setDoInput(true);
				// The body must be written before getInputStream, which sends the request; the
				// password was URL-encoded above, so the body forms a valid form field.
				httpTarget.getOutputStream().write(("password=" + password).getBytes("UTF-8"));
				InputStream is = httpTarget.getInputStream();
				StringBuilder builder = new StringBuilder();
				while (true) {
					int ch = is.read();
					if (ch == -1) {
						break;
					}
					builder.append((char) ch);
				}
				String webContent = new String(builder.toString().getBytes(
						"iso8859-1"), "utf-8");
				System.out.println("commit===" + webContent);
				return webContent;
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return null;
	}

	public String postParamDes(String url, String input) {
		// Returns null when encryption fails, the body on a 200 response, and the empty string for
		// other statuses or request failures.
		String ret = "";
		DES des = new DES("DES_KEY_PLACEHOLDER");
		String encrypted = null;
		try {
			encrypted = des.encrypt(input);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// 用于连接服务器的参数
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20 * 1000);// 连接时间
		HttpConnectionParams.setSoTimeout(httpParameters, 20 * 1000); // 数据传输时间

		// 创建HttpClient对象
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		// 创建 Post请求
		HttpPost request = new HttpPost(url);
		request.setHeader("User-Agent",
				"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
		// 准备参数
		List<NameValuePair> pairlist = new ArrayList<NameValuePair>();
		pairlist.add(new BasicNameValuePair("q", encrypted));
		try {
			// 设置编码格式，执行请求
			request.setEntity(new UrlEncodedFormEntity(pairlist, "utf-8"));
			// UrlEncodedFormEntity percent-encodes the ciphertext, so it arrives intact as the q
			// value.
			HttpResponse resp = httpClient.execute(request);

			// 成功返回
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 读取返回的数据
				ret = EntityUtils.toString(resp.getEntity(), "utf-8");
				System.out.println("json===" + ret);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;

	}
}
