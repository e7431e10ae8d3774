/*
 * Writes a list of ContentBean objects as a UTF-8 XML document with one program element per bean.
 * Each non-null field becomes a child element, and each entry of the image and picture lists
 * becomes a repeated element. writeXML writes to the given stream, then flushes and closes it. tag
 * skips null values, so an absent field produces no element.
 */
package com.garvavia.any.phone.view.util;

import android.util.Xml;

import com.garvavia.any.phone.data.bean.ContentBean;

import org.xmlpull.v1.XmlSerializer;

import java.io.OutputStream;
import java.util.List;

/**
 * 把节目列表写成ContentParser读得回的XML(programs/program)，收藏、历史记录用。写完关闭输出流。
 */
public class WriteToFile {
	public static void writeXML(List<ContentBean> list, OutputStream os) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(os, "UTF-8");
		// true marks the document as standalone in the XML declaration.
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "programs");
		for (ContentBean bean : list) {
			serializer.startTag(null, "program");
			tag(serializer, "id", bean.getId());
			tag(serializer, "name", bean.getName());
			tag(serializer, "preTitle", bean.getPreTitle());
			// Each image URL becomes its own pic_url element, in list order; a null list writes
			// none.
			if (bean.getImageurl() != null) {
				for (String url : bean.getImageurl()) {
					tag(serializer, "pic_url", url);
				}
			}
			tag(serializer, "play_url", bean.getPlayurls());
			tag(serializer, "pubtime", bean.getPubtime());
			tag(serializer, "comment_url", bean.getComment_url());
			tag(serializer, "content", bean.getContent());
			tag(serializer, "director", bean.getDirector());
			tag(serializer, "description", bean.getDescription());
			tag(serializer, "click_url", bean.getClick_url());
			if (bean.getPiclist() != null) {
				for (String pic : bean.getPiclist()) {
					tag(serializer, "piclist_url", pic);
				}
			}
			tag(serializer, "news_arg5", bean.getNews_arg5());
			tag(serializer, "editor", bean.getEditor());
			serializer.endTag(null, "program");
		}
		serializer.endTag(null, "programs");
		serializer.endDocument();
		// The stream is closed here although the caller supplied it, so it cannot be written again
		// after this call; if serialization throws first, this close is not reached.
		os.flush();
		os.close();
	}

	/**
	 * Writes one element holding the escaped value; an empty string still produces an element, and
	 * only null is skipped.
	 */
	private static void tag(XmlSerializer serializer, String name, String value) throws Exception {
		if (value != null) {
			serializer.startTag(null, name);
			serializer.text(value);
			serializer.endTag(null, name);
		}
	}
}
