/*
 * Downloads a URL over HTTP GET into a temporary file under the Anyang/XML1 folder on external
 * storage, then renames it to the URL's hash code plus .xml once it is complete.
 */
package com.garvavia.any.phone.data.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadXmlTOLocal {
	
	/**
	 * Returns 1 when saved, 2 when the file is shorter than the reported length, 3 for a non-200
	 * response and 4 for any exception, such as createNewFile failing when the folder is missing.
	 */
	public static int downloadXml(String path) {
		// 几个线程会同时下载, 文件大小和结果各用各的
		int count;
		int back;
		try {
			String downloadFile = Environment.getExternalStorageDirectory()
					+ "/Anyang/XML1";
			// 外接内存是否可用
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				File dirFile = new File(downloadFile);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
			}
			// 首页会在两个线程里同时下载同一地址，临时文件名带上线程号以免互相覆盖
			String fileName = "jwzt" + System.currentTimeMillis() + "_" + Thread.currentThread().getId();
			// 创建xml文件
			File mFile = new File(downloadFile + "/" + fileName);
			if (!mFile.exists()) {
				mFile.createNewFile();
			}
			// 把数据写入文件中
			URL url = new URL(path);			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(6000);
			conn.setRequestMethod("GET");
			conn.connect();
			int statu = conn.getResponseCode();
			System.out.println(statu);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				count = conn.getContentLength();// 获得文件大小
				InputStream in = conn.getInputStream();
				FileOutputStream fileOut = new FileOutputStream(mFile);
				byte[] buff = new byte[1024 * 4];
				int len;
				while ((len = in.read(buff)) != -1) {
					fileOut.write(buff, 0, len);

				}
				fileOut.close();
				in.close();
				// 判断是否下载完全
				if (count <=mFile.length()) {
					File xmlFile = new File(downloadFile, String.valueOf(path.hashCode()) + ".xml");
					mFile.renameTo(xmlFile);//重命名
					back = 1;
				} else {
					// 如果下载不完全删除当前下载的文件
					mFile.delete();
					back = 2;
				}

			} else {
				// 删除创建的文件
				if (mFile.exists())
					mFile.delete();
				back = 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
			back = 4;
		}

		return back;
	}

}
