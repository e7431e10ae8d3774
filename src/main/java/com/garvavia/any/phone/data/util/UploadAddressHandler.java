/*
 * SAX handler that picks the text of the uploadaddress element out of a document; the caller reads
 * it with getValue after parsing ends.
 */
package com.garvavia.any.phone.data.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UploadAddressHandler extends DefaultHandler {
	
	/* 存放标签中的键的变量 */
	String tagName = "";
	/* 存放解析出地址 */
	String address = "";
	
	public String getValue(){
		return address;
	}
	
    @Override
	public void startDocument() throws SAXException {
		System.out.println("================== START_Document =====================");
	}
	
	@Override
	public void endDocument() throws SAXException {
		System.out.println("=================== END_Document ====================");
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// tagName is never cleared at end tags, so whitespace after the closing uploadaddress tag
		// still reaches characters, and the blank check below drops it.
		tagName = localName;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if(tagName.equals("uploadaddress")){
			String str = new String(ch,start,length).trim();
			// Text can arrive in several chunks; each non-blank chunk replaces address instead of
			// adding to it.
			if(!"".equals(str)&& str!=null)
				address =str;
			System.out.println("address:"+address);
		}
	}
}
