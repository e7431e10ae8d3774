/*
 * Turns a pull-parsed XML listing of programs into ContentBean objects for the on-demand search
 * screen. parserXml walks the events once. A programs start tag creates the result list, and each
 * program start tag opens a new bean and image list. The known child tags fill that bean, and the
 * matching program end tag attaches the images and appends the bean. The list, current bean and
 * image list are instance fields, so one instance should not parse two streams at once.
 */
package com.garvavia.any.phone.data.util;

import android.util.Xml;

import com.garvavia.any.phone.data.bean.ContentBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 点播搜索界面上的解析类
 * 
 *
 */
public class SearchParser {
	  /* 存放所有对象的List集合 */
	  private List<ContentBean> list;
	  /* 存放视频名称和视频id 以及视频播放的url */
	private ContentBean contentBean;
	/* 存放图片路径的List集合 */
	private ArrayList<String> pic_url;
	public static String num = null;
	/**
	 * 解析Xml文件
	 * @param is
	 * @return
	 * @throws Exception
	 */
	public List<ContentBean> parserXml(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("programs".equals(parser.getName())) {
					list = new ArrayList<ContentBean>();
				} else if ("program".equals(parser.getName())) {
					contentBean = new ContentBean();
					pic_url = new ArrayList<String>();
				} else if ("id".equals(parser.getName())) {
					// nextText reads the text and stops on this element's end tag, so END_TAG
					// never fires for child tags; a repeated tag overwrites the earlier value.
					String id = parser.nextText();
					contentBean.setId(id);
				} else if ("name".equals(parser.getName())) {
					String name = parser.nextText();
					contentBean.setName(name);
				} else if ("pic_url".equals(parser.getName())) {
					String imageurl = parser.nextText();
					// Each pic_url tag appends, so a program with three pic_url children ends with
					// three paths in document order.
					pic_url.add(imageurl);
				} else if ("play_url".equals(parser.getName())) {
					String playurls = parser.nextText();
					contentBean.setPlayurls(playurls);
				}else if ("pubtime".equals(parser.getName())) {
					String pubtime = parser.nextText();
					contentBean.setPubtime(pubtime);
				}else if ("comment_url".equals(parser.getName())) {
					String commemt_url = parser.nextText();
					contentBean.setComment_url(commemt_url);
				}else if ("content".equals(parser.getName())) {
					String content = parser.nextText();
					contentBean.setContent(content);
				}else if ("director".equals(parser.getName())) {
					String director = parser.nextText();
					contentBean.setDirector(director);
				}else if ("description".equals(parser.getName())) {
					String description = parser.nextText();
					contentBean.setDescription(description);
				}else if ("click_url".equals(parser.getName())) {
					String click_url = parser.nextText();
					contentBean.setClick_url(click_url);
				}
				
				
				break;
			case XmlPullParser.END_TAG:
				if ("program".equals(parser.getName())) {
					// Images are attached only here at the program end, which is why they collect
					// in a separate list until then.
					contentBean.setImageurl(pic_url);
					list.add(contentBean);
					contentBean = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return list;

	}

}
