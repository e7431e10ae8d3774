package com.garvavia.any.phone.data.util;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 爆料服务器的请求: 登录, 注册, 栏目列表, 断点续传的断点查询与上传完成
 */
public class SendRequestManager {
	public static final String SERVLET = "/mobileServer/cms/service/cms.Interface.MobileServlet";

	/**
	 * POST 请求, form 为 key,value,key,value...; 返回应答内容, 连接失败或非200时返回null
	 */
	public static byte[] post(String addr, String function, String... form) {
		try {
			StringBuffer body = new StringBuffer();
			for (int i = 0; i + 1 < form.length; i += 2) {
				if (body.length() > 0)
					body.append("&");
				body.append(form[i]).append("=")
						.append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			URL url = new URL("http://" + addr + SERVLET + "?function=" + function);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (con.getResponseCode() != 200) {
				con.disconnect();
				return null;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			byte[] b = new byte[2048];
			int len;
			while ((len = in.read(b)) != -1) {
				buff.write(b, 0, len);
			}
			in.close();
			con.disconnect();
			return buff.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void parse(InputStream xml, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(xml));
	}

	/**
	 * 发送请求并读出 <success> 的值; 连接失败返回"3"
	 */
	public static String sendResultRequest(String addr, String function, String... form) {
		byte[] xml = post(addr, function, form);
		if (xml == null)
			return "3";
		try {
			UploadHandler handler = new UploadHandler();
			parse(new ByteArrayInputStream(xml), handler);
			List<String> value = handler.getValue();
			return value.size() > 0 ? value.get(0) : "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 询问服务器此文件已接收的长度(断点)
	 */
	public static ServerMsgInfo sendUpRequest(String addr, String fileName) {
		byte[] xml = post(addr, "UpLoadRequest", "FileID", fileName);
		if (xml == null)
			return null;
		try {
			RealBackHandler handler = new RealBackHandler();
			parse(new ByteArrayInputStream(xml), handler);
			ServerMsgInfo info = new ServerMsgInfo();
			info.setSuccess(handler.Success);
			info.setBreakpoints(handler.getValue());
			info.setFileID(fileName);
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 通知服务器文件已全部上传; 成功时返回"1"
	 */
	public static String sendUpOverRequest(String addr, String name) {
		return sendResultRequest(addr, "UpLoadOver", "FileID", name);
	}

	/**
	 * 下载栏目列表, 保存为 /Anyang/program/programList.xml
	 */
	public static boolean sendProgramRequest(String addr) {
		byte[] xml = post(addr, "GetProgram");
		if (xml == null)
			return false;
		try {
			ProgramHandlet handler = new ProgramHandlet();
			parse(new ByteArrayInputStream(xml), handler);
			if (handler.getValue().size() == 0)
				return false;
			File dir = new File(Environment.getExternalStorageDirectory(), "Anyang/program");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, "programList.xml"));
			out.write(xml);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
