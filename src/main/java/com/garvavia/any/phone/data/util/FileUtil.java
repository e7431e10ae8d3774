/*
 * Zips a set of files into one archive after checking that every path is an existing file.
 */
package com.garvavia.any.phone.data.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

	/**
	 * 把草稿和附件打包成 dir/name.zip; 有文件不存在或打包失败时不留下zip(返回的文件不存在)
	 */
	public static File packageFile(String name, String dir, List<String> files) {
		File zip = new File(dir, name + ".zip");
		for (String path : files) {
			if (!new File(path).isFile()) {
				System.out.println("打包文件不存在:" + path);
				return zip;
			}
		}
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
			// Each file is copied in 2048-byte chunks, so memory use does not grow with file size.
			byte[] buffer = new byte[2048];
			for (String path : files) {
				File file = new File(path);
				// Entries use only the file name, so two paths with the same name give a duplicate
				// entry. ZipOutputStream then throws ZipException, which lands in the catch and
				// deletes the zip.
				out.putNextEntry(new ZipEntry(file.getName()));
				FileInputStream in = new FileInputStream(file);
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.closeEntry();
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			zip.delete();
		}
		return zip;
	}
}
