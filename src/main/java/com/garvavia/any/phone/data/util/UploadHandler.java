/*
 * Collects the text of the success and resultmsg elements during a SAX parse. The current tag name
 * is tracked between start and end events, so only text directly inside those elements is kept.
 */
package com.garvavia.any.phone.data.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析服务器返回的结果: <success>1</success><resultmsg>true</resultmsg>
 */
public class UploadHandler extends DefaultHandler {
	String tagName = "";
	String success = "";
	String resultmsg = "";

	/** [success, resultmsg]; 没有结果时为空 */
	public List<String> getValue() {
		List<String> list = new ArrayList<String>();
		// Example: a reply with only <success>1</success> gives ["1", ""].
		if (!"".equals(success) || !"".equals(resultmsg)) {
			list.add(success);
			list.add(resultmsg);
		}
		return list;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// localName is empty when the parser is not namespace aware, so qName is used in that
		// case.
		tagName = "".equals(localName) ? qName : localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing here stops whitespace after a closing tag from being added to success or
		// resultmsg.
		tagName = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName.equals("success")) {
			// SAX may split one text node across several calls, so the pieces are appended. Each
			// piece is trimmed on its own.
			success += new String(ch, start, length).trim();
		}
		if (tagName.equals("resultmsg")) {
			resultmsg += new String(ch, start, length).trim();
		}
	}
}
