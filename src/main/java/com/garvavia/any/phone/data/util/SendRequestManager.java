/*
 * Talks to the reporting server over HTTP POST. post builds the servlet address and collects the
 * reply bytes, and parse runs a SAX handler over them. Each request method picks a handler and
 * turns its values into a result. A failed connection shows up as a null reply, which each caller
 * maps to its own value: "3", null or false.
 */
package com.garvavia.any.phone.data.util;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.garvavia.any.phone.view.util.HttpUntils;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 爆料服务器的请求: 登录, 注册, 栏目列表, 断点续传的断点查询与上传完成
 */
public class SendRequestManager {
	/**
	 * Appended to the caller's host address; the function name then goes in the query string.
	 */
	public static final String SERVLET = "/mobileServer/cms/service/cms.Interface.MobileServlet";

	/**
	 * POST 请求, form 为 key,value,key,value...; 返回应答内容, 连接失败或出错时返回null
	 */
	public static byte[] post(String addr, String function, String... form) {
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			// Takes form entries two at a time, and with an odd count the last key is dropped.
			// Example: ("FileID", "a.zip") gives {FileID=a.zip}. LinkedHashMap keeps the
			// parameters in the order given.
			for (int i = 0; i + 1 < form.length; i += 2) {
				params.put(form[i], form[i + 1]);
			}
			InputStream in = HttpUntils.getInputStreamByPost("http://" + addr + SERVLET
					+ "?function=" + function, params, "UTF-8");
			ByteArrayOutputStream buff = new ByteArrayOutputStream();
			byte[] b = new byte[2048];
			int len;
			while ((len = in.read(b)) != -1) {
				buff.write(b, 0, len);
			}
			in.close();
			return buff.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void parse(InputStream xml, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX fill localName, which UploadHandler compares first.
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
			// Index 0 holds the success text. An empty list, when neither tag had text, gives "".
			return value.size() > 0 ? value.get(0) : "";
		} catch (Exception e) {
			e.printStackTrace();
			// An unparseable reply gives "", which is kept apart from the "3" used for no
			// connection.
			return "";
		}
	}

	/**
	 * 询问服务器此文件已接收的长度(断点)
	 */
	public static ServerMsgInfo sendUpRequest(String addr, String fileName) {
		// fileName is sent as FileID. The reply's Success flag and breakpoint values are copied
		// into the ServerMsgInfo together with the name.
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
		// Goes through sendResultRequest, so "3" means no connection and "" means an unreadable
		// reply.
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
			// When the parse yields no values, nothing is written, so any earlier saved list stays
			// as it was.
			if (handler.getValue().size() == 0)
				return false;
			File dir = new File(Environment.getExternalStorageDirectory(), "Anyang/program");
			// The mkdirs result is not checked. If the folder cannot be made, the stream
			// constructor throws and the method returns false.
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, "programList.xml"));
			// The raw reply bytes are written, and only after they parsed to at least one value.
			out.write(xml);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
