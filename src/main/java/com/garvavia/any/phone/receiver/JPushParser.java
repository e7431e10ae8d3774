/*
 * Turns a pushed XML listing of programs into ContentBean objects with the same event walk as the
 * search parser. A programs tag creates the list, each program opens a bean and an image list,
 * child tags fill the bean, and the program end tag attaches the images and appends the bean. Here
 * any exception is caught and printed, and whatever list was built so far is returned.
 */
package com.garvavia.any.phone.receiver;

import android.util.Xml;

import com.garvavia.any.phone.data.bean.ContentBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class JPushParser {
	/* 存放所有对象的List集合 */
	private List<ContentBean> list;
	/* 存放图片路径的List集合 */
	private ArrayList<String> pic_url;
	/* 存放视频名称和视频id 以及视频播放的url */
	private ContentBean contentBean;
	private static int count = 0;

	/**
	 * Returns null when no programs tag is seen on a fresh instance. After an error mid-stream,
	 * the caller gets only the programs completed before it. A field tag outside a program reaches
	 * a null bean, and that exception ends parsing through the catch.
	 */
	public List<ContentBean> parserXml(InputStream is) {// 使用解析interNet页面
		XmlPullParser parser = Xml.newPullParser();// 初始化pull解析器
		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {// 解析到文档末尾处理 <root>不是文档的末尾
				switch (eventType) {
				case XmlPullParser.START_TAG:// 解析到开始元素时
					/* 确定标签不为空 */
					if ("programs".equals(parser.getName())) {
						/* 实例化全局思ist集合 */
						list = new ArrayList<ContentBean>();
					} else if ("program".equals(parser.getName())) {
						/* 实例化contentBean 和 图片List集合 */
						contentBean = new ContentBean();
						pic_url = new ArrayList<String>();
					} else if ("id".equals(parser.getName())) {
						// nextText also consumes this child's end tag, so only the program end tag
						// reaches the END_TAG branch.
						String id = parser.nextText();
						contentBean.setId(id);
					} else if ("content".equals(parser.getName())) {
						String content = parser.nextText();
						contentBean.setContent(content);
					} else if ("director".equals(parser.getName())) {
						String director = parser.nextText();
						contentBean.setDirector(director);
					} else if ("name".equals(parser.getName())) {
						String name = parser.nextText();
						contentBean.setName(name);
					} else if ("pic_url".equals(parser.getName())) {
						String imageurl = parser.nextText();
						// pic_url tags accumulate, so two tags give a two-entry image list.
						pic_url.add(imageurl);
					} else if ("comment_url".equals(parser.getName())) {
						String comment_url = parser.nextText();
						contentBean.setComment_url(comment_url);
					} else if ("description".equals(parser.getName())) {
						String description = parser.nextText();
						contentBean.setDescription(description);
					} else if ("play_url".equals(parser.getName())) {
						String playurls = parser.nextText();
						contentBean.setPlayurls(playurls);
					} else if ("pubtime".equals(parser.getName())) {
						String pubtime = parser.nextText();
						contentBean.setPubtime(pubtime);
					} else if ("click_url".equals(parser.getName())) {
						String click_url = parser.nextText();
						contentBean.setClick_url(click_url);
					}

					break;
				case XmlPullParser.END_TAG:// 解析到结束元素时
					if ("program".equals(parser.getName())) {
						contentBean.setImageurl(pic_url);
						list.add(contentBean);
						// Clearing the bean makes a stray field tag before the next program start
						// fail, rather than edit a program already in the list.
						contentBean = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
