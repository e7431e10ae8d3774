/*
 * SAX handler that fills a single RSSBean from the action, mode, title, node, content, username
 * and datetime elements. It also collects every non-empty path text into a list, which is set on
 * the bean when the document ends.
 */
package com.garvavia.any.phone.data.util;

import com.garvavia.any.phone.data.bean.RSSBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSHandler extends DefaultHandler {
	String tagName = "";
	// 当前元素到目前为止的文字: 一段文字可能分几次送到 characters
	String text = "";
	ArrayList list = new ArrayList();
	RSSBean bean = new RSSBean();

	/**
	 * The bean's list is only set in endDocument, so read it after parsing finishes.
	 */
	public RSSBean getBean() {
		return bean;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {
		bean.setList(list);

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		text = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (tagName.equals("path") && text.length() > 0) {
			list.add(text);
		}
		tagName = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text += new String(ch, start, length);
		// Each chunk re-sets the field with all the text so far, so the field ends up holding the
		// element's full text.
		if (tagName.equals("action")) {
			bean.setAction(text);
		}
		if (tagName.equals("mode")) {
			bean.setMode(text);
		}
		if (tagName.equals("title")) {
			bean.setTitle(text);
		}
		if (tagName.equals("node")) {
			bean.setType(text);
		}
		if (tagName.equals("content")) {
			bean.setContent(text);
		}
		if (tagName.equals("username")) {
			bean.setAuthor(text);
		}
		if (tagName.equals("datetime")) {
			bean.setDatetime(text);
		}

	}
}
