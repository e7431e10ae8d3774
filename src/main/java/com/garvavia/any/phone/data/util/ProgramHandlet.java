/*
 * SAX handler that collects Pname texts as ProgramInfo objects and Pid texts in a separate list,
 * then pairs them by position when getValue is called.
 */
package com.garvavia.any.phone.data.util;

import com.garvavia.any.phone.data.bean.ProgramInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProgramHandlet extends DefaultHandler {
	String tagName = "";
	String text = "";
	List list = new ArrayList();
	List programIdList = new ArrayList();

	/**
	 * Sets the i-th id on the i-th program, so Pname A followed by Pid 7 gives one program A with
	 * id 7; the id list must be at least as long as the program list.
	 */
	public List getValue() {
		for (int i = 0; i < list.size(); i++) {
			ProgramInfo pInfo = (ProgramInfo) list.get(i);
			pInfo.setpId((String) programIdList.get(i));
		}
		return list;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		text = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text += new String(ch, start, length);
	}

	/** 元素结束时才用它的文字: 一段文字可能分几次送到 characters */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		ProgramInfo pInfo = null;
		// tagName, not localName, decides here, and it is cleared after each end tag, so the end
		// of an enclosing element does nothing.
		if (tagName.equals("Pname")) {
			String value = text.trim();
			if (value != null && value != "null" && !"".equals(value)) {
				pInfo = new ProgramInfo();
				pInfo.setpName(value);
			}

		}
		if (tagName.equals("Pid")) {
			String value = text.trim();
			if (!"".equals(value) && value != null) {
				programIdList.add(value);
			}
		}
		if (pInfo != null) {
			list.add(pInfo);
		}
		tagName = "";
	}
}
