/*
 * SAX handler that records the text of the Success and DistributionPoint elements from a response;
 * getValue returns only the DistributionPoint value.
 */
package com.garvavia.any.phone.data.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RealBackHandler extends DefaultHandler {
	String tagName = "";

	String Success = "";
	String UpPoint = "";

	/**
	 * Empty string until a DistributionPoint element with text is parsed.
	 */
	public String getValue() {
		return UpPoint;
	}

	@Override
	public void startDocument() throws SAXException {
		System.out
				.println("================== START_Document =====================");
	}

	@Override
	public void endDocument() throws SAXException {
		System.out
				.println("=================== END_Document ====================");
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Cleared at each end tag, so whitespace between elements is not stored.
		tagName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagName.equals("Success")) {
			// Each characters call replaces the stored value instead of appending to it.
			Success = new String(ch, start, length);
		}
		if (tagName.equals("DistributionPoint")) {
			UpPoint = new String(ch, start, length);
		}
	}
}
