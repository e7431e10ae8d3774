/*
 * Parses a draft XML file through RSSHandler and returns the handler's bean, making sure its
 * attachment list is not null even when the file could not be opened or parsed.
 */
package com.garvavia.any.phone.view.ui;

import com.garvavia.any.phone.data.bean.RSSBean;
import com.garvavia.any.phone.data.util.RSSHandler;
import com.garvavia.any.phone.data.util.SendRequestManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * 草稿的公用方法 (MainService 读草稿时用)
 */
public class CommonActivity {

	/**
	 * 读取草稿xml; 草稿不存在或读不出时返回附件列表为空的RSSBean
	 */
	public static RSSBean getCaoGaoMsg(File file) {
		RSSHandler handler = new RSSHandler();
		try {
			FileInputStream in = new FileInputStream(file);
			SendRequestManager.parse(in, handler);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		RSSBean bean = handler.getBean();
		// Callers iterate this list directly, so a null list is replaced with an empty one rather
		// than passed on.
		if (bean.getList() == null) {
			bean.setList(new ArrayList<String>());
		}
		return bean;
	}
}
